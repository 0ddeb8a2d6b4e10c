/*
 * Lets the user pick the lite or full edition and checks free space before moving on to
 * LoadFragment. The choice is kept in ApiUrls.downloadMode, which the two image buttons switch and
 * the next button reads. Lite needs 2000 MB free and then asks for confirmation in a warning
 * dialog. Full needs 5500 MB free and goes straight to loading.
 */
package app.setup.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import app.setup.data.ApiUrls;
import app.storage.FreeSpaceCalculator;

import ru.gardaro.mordorlaunchern.R;

/**
 * Edition choice before loading. downloadMode 1 is the lite pick and 2 the full pick, and each
 * needs a different amount of free space before LoadFragment starts.
 */
public class SelectFragment extends Fragment {

    /**
     * The lite warning dialog. Both of its buttons dismiss it through this field.
     */
    public AlertDialog warningDialog = null;

    /**
     * Any mode other than 1 takes the full branch. A shortfall shows a message dialog and stays on
     * this screen.
     */
    private void onNextClicked(View view) {
        if (ApiUrls.downloadMode == 1) {
            float freeSpace = new FreeSpaceCalculator().getFreeSpaceMb();
            // With 1834.7 MB free in lite mode, the check fails. The message then gets "2000" for
            // %n% and "1834" for %a%, because the int cast truncates the value.
            if (freeSpace < 2000f) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.space_title)
                        .content(getString(R.string.space_body).replace("%n%", String.valueOf(2000)).replace("%a%", String.valueOf((int) freeSpace)))
                        .cancelable(false)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, action) -> dialog.dismiss())
                        .show();
            } else {
                // Enough space for lite does not start loading yet. It opens the warning dialog,
                // and only its next button goes on to LoadFragment.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_warning_lite,null);

                Button cancel = dialogView.findViewById(R.id.cancel);
                Button next = dialogView.findViewById(R.id.next);

                cancel.setOnClickListener(v -> dismissWarning(v));
                next.setOnClickListener(v -> onConfirmProceed(v));

                builder.setView(dialogView);
                warningDialog = builder.create();
                warningDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                warningDialog.show();
            }
        } else {
            float freeSpace = new FreeSpaceCalculator().getFreeSpaceMb();
            if (freeSpace < 5500f) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.space_title)
                        .content(getString(R.string.space_body).replace("%n%", String.valueOf(5500)).replace("%a%", String.valueOf((int) freeSpace)))
                        .cancelable(false)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, action) -> dialog.dismiss())
                        .show();
            } else {
                // The replace is not added to the back stack, so a back press from the loading
                // screen does not return here.
                LoadFragment loadFragment = new LoadFragment();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fragment_place, loadFragment)
                        .commit();
            }
        }
    }

    /**
     * Sets both backgrounds on each click so that exactly one button looks selected, and records
     * mode 1, which LoadFragment later stores in preferences.
     */
    private void onLiteSelected(ImageButton lite, ImageButton full, View view) {
        lite.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_lite));
        full.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_full));
        ApiUrls.downloadMode = 1;
    }

    private void onFullSelected(ImageButton lite, ImageButton full, View view) {
        lite.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_full));
        ApiUrls.downloadMode = 2;
    }

    /**
     * Returns to HomeFragment without adding to the back stack.
     */
    private void onBackClicked(View view) {
        HomeFragment homeFragment = new HomeFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.fragment_place, homeFragment)
                .commit();
    }

    private void dismissWarning(View view) {
        warningDialog.dismiss();
    }

    /**
     * The warning is dismissed before the replace, so the dialog does not outlive this fragment's
     * view.
     */
    private void onConfirmProceed(View view) {
        warningDialog.dismiss();

        LoadFragment loadFragment = new LoadFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_place, loadFragment)
                .commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select, container, false);

        ImageButton lite = root.findViewById(R.id.lite);
        ImageButton full = root.findViewById(R.id.full);
        Button next = root.findViewById(R.id.next);

        // Every new view starts with full selected and downloadMode 2, whatever was picked before.
        lite.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_full));
        ApiUrls.downloadMode = 2;

        Button back = root.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));
        next.setOnClickListener(v -> onNextClicked(v));

        lite.setOnClickListener(v -> onLiteSelected(lite,full,v));
        full.setOnClickListener(v -> onFullSelected(lite,full,v));

        return root;
    }
}
