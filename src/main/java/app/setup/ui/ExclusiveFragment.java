/*
 * Screen that inflates the exclusive layout; its back button replaces it with a fresh help screen
 * and pushes that change onto the back stack.
 */
package app.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gardaro.mordorlaunchern.R;

public class ExclusiveFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_exclusive, container, false);

        view.findViewById(R.id.back).setOnClickListener(v -> showHelpScreen(v));

        return view;
    }


    private void showHelpScreen(View view) {
        Fragment fragment = new HelpFragment();
        // Uses the closing transition, and addToBackStack lets system back undo the replacement
        // and show this screen again.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).
                replace(R.id.fragment_place, fragment).
                addToBackStack(null).commit();
    }

}
