/*
 * Shows a skin help screen. Its back button returns to HelpFragment on the back stack, and opening
 * the screen asks the host MainActivity to hide its load view.
 */
package app.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class SkinFragment extends Fragment {

    /**
     * Adds the transaction to the back stack so that a back press returns here. No transition
     * animation is set.
     */
    private void onBackClicked(View view) {
        HelpFragment helpFragment = new HelpFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_place, helpFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_skin, container, false);

        Button back = root.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));

        // The cast requires the host to be MainActivity, and the load view is hidden each time
        // this view is created.
        MainActivity activity = (MainActivity) getActivity();
        activity.setLoadVisible(false);

        return root;
    }
}
