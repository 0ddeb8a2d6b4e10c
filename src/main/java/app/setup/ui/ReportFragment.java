/*
 * Shows a report screen with scrollable text. It has a back button that returns to HelpFragment
 * and an image button that opens ApiUrls.vkTechnicalUrl through an implicit VIEW intent.
 */
package app.setup.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.setup.data.ApiUrls;

import ru.gardaro.mordorlaunchern.R;

/**
 * Report screen with scrollable text and a button that opens ApiUrls.vkTechnicalUrl in another app.
 */
public class ReportFragment extends Fragment {

    /**
     * Replaces this screen with a new HelpFragment and adds the transaction to the back stack, so
     * a back press returns here.
     */
    private void onBackClicked(View view) {
        HelpFragment helpFragment = new HelpFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.fragment_place, helpFragment)
                .addToBackStack(null)
                .commit();
    }

    private void onOpenLinkClicked(View view) {
        // An implicit VIEW intent, so the system chooses which installed app opens the link.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ApiUrls.vkTechnicalUrl)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report, container, false);

        TextView report = root.findViewById(R.id.report);
        // ScrollingMovementMethod lets the TextView scroll its own text without a surrounding
        // ScrollView.
        report.setMovementMethod(new ScrollingMovementMethod());

        Button back = root.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));

        ImageButton button = root.findViewById(R.id.button);
        button.setOnClickListener(v -> onOpenLinkClicked(v));

        return root;
    }
}
