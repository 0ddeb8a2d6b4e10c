/*
 * Builds the help screen: four hard-coded groups of topic titles feed an expandable list whose
 * adapter handles taps, and the back button swaps in the home screen. Group and item order
 * matters, because the adapter picks group headers and tap targets by position, not by text.
 */
package app.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.ui.adapter.HelpExpandableAdapter;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class HelpFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The cast requires MainActivity as host; it is used below to hide the loading indicator
        // once the list is set up.
        MainActivity mainActivity = (MainActivity) getActivity();

        ExpandableListView exListView = view.findViewById(R.id.exListView);
        // The outer index is the group position and the inner index the child position that the
        // adapter's click routing matches; for example, the third entry of the fourth group is
        // position (3, 2).
        ArrayList<ArrayList<String>> groups = new ArrayList<>();
        ArrayList<String> arrayChild1 = new ArrayList<>();
        ArrayList<String> arrayChild2 = new ArrayList<>();
        ArrayList<String> arrayChild3 = new ArrayList<>();
        ArrayList<String> arrayChild4 = new ArrayList<>();

        arrayChild1.add("Игровое имя");
        arrayChild1.add("Игровой пароль");
        arrayChild1.add("Пин-код от аккаунта");
        groups.add(arrayChild1);

        arrayChild2.add("У меня вылетает");
        arrayChild2.add("Не пришел донат");
        arrayChild2.add("Черный экран");
        groups.add(arrayChild2);

        arrayChild3.add("Хочу подать жалобу");
        arrayChild3.add("Как вращать рулетку?");
        arrayChild3.add("Что делать с купоном?");
        arrayChild3.add("Role Play термины");
        arrayChild3.add("Цены на автомобили");
        groups.add(arrayChild3);

        arrayChild4.add("ID скинов");
        arrayChild4.add("ID автомобилей");
        arrayChild4.add("Эксклюзивные скины");
        arrayChild4.add("О приложении");
        groups.add(arrayChild4);


        // Passes the fragment's context; the adapter later casts it to MainActivity, so this
        // screen must be hosted by that activity.
        HelpExpandableAdapter adapter = new HelpExpandableAdapter(getContext(), groups);
        exListView.setAdapter(adapter);


        view.findViewById(R.id.back).setOnClickListener(v -> openHomeScreen(v));

        mainActivity.setLoadVisible(false);

        return view;
    }

    private void openHomeScreen(View view) {
        Fragment fragment = new HomeFragment();
        // Returns home by pushing a new transaction rather than popping, so each round trip adds
        // another back-stack entry.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).
                replace(R.id.fragment_place, fragment).
                addToBackStack(null).commit();
    }

}
