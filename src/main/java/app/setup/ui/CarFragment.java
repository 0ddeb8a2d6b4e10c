/*
 * Screen that inflates the car layout, hides the host activity's loading indicator once its view
 * exists, and goes back to the help screen from its back button.
 */
package app.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class CarFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_car, container, false);

        view.findViewById(R.id.back).setOnClickListener(v -> showHelpScreen(v));

        MainActivity mainActivity = (MainActivity) getActivity();
        // The help adapter shows the loading indicator before opening this screen, so it is hidden
        // here once the view is built; the cast requires the host to be MainActivity.
        mainActivity.setLoadVisible(false);

        return view;
    }


    private void showHelpScreen(View view) {
        Fragment fragment = new HelpFragment();
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).
                replace(R.id.fragment_place, fragment).
                addToBackStack(null).commit();
    }

}
