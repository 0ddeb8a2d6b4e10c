package app.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

/**
 * Skin screen. It calls setLoadVisible(false) on the host when created and goes back to
 * HelpFragment on back.
 */
public class SkinFragment extends Fragment {

    private void onBackClicked(View view) {
        HelpFragment helpFragment = new HelpFragment();
        i().o()
                .i()
                .o(R.id.fragment_place, helpFragment)
                .g(null)
                .h();
    }

    @Override
    public void f0(Bundle bundle) {
        super.f0(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_skin, container, false);

        Button back = root.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));

        // The host must be a MainActivity, or this cast throws ClassCastException.
        MainActivity activity = (MainActivity) i();
        activity.setLoadVisible(false);

        return root;
    }
}
