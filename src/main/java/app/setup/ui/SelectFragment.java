package app.setup.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import d.a.a.f_2.d_2;

import app.launcher.core.config.ApiUrls;
import app.storage.FreeSpaceCalculator;

import ru.gardaro.mordorlaunchern.R;

/**
 * Edition choice before loading. editionType 1 is the lite pick and 2 the full pick, and each
 * needs a different amount of free space before LoadFragment starts.
 */
public class SelectFragment extends Fragment {

    public AlertDialog warningDialog = null;

    /**
     * Lite needs 2000 MB free and shows a warning dialog first; full needs 5500 MB and opens
     * LoadFragment at once. Below the limit, only the space dialog appears.
     */
    private void onNextClicked(View view) {
        if (ApiUrls.editionType == 1) {
            float freeSpace = new FreeSpaceCalculator().getFreeSpaceMb();
            if (freeSpace < 2000f) {
                // The body fills %n% with the required MB and %a% with the free MB cut to an int.
                // For example, 1843.7 MB free on lite gives "2000" and "1843".
                new d_2(p())
                        .j(R.string.space_title)
                        .d(getString(R.string.space_body).replace("%n%", String.valueOf((int) 2000f)).replace("%a%", String.valueOf((int) freeSpace)))
                        .b(false)
                        .g(R.string.ok)
                        .f((dialog, action) -> dialog.dismiss())
                        .i();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(p());
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_warning_lite,null);

                Button cancel = dialogView.findViewById(R.id.cancel);
                Button next = dialogView.findViewById(R.id.next);

                cancel.setOnClickListener(v -> dismissWarning(v));
                next.setOnClickListener(v -> onConfirmProceed(v));

                builder.setView(dialogView);
                // Unlike the LoadFragment dialogs, this one stays cancelable, so it can close
                // without either button.
                warningDialog = builder.create();
                warningDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                warningDialog.show();
            }
        } else {
            float freeSpace = new FreeSpaceCalculator().getFreeSpaceMb();
            if (freeSpace < 5500f) {
                new d_2(p())
                        .j(R.string.space_title)
                        .d(getString(R.string.space_body).replace("%n%", String.valueOf((int) 5500f)).replace("%a%", String.valueOf((int) freeSpace)))
                        .b(false)
                        .g(R.string.ok)
                        .f((dialog, action) -> dialog.dismiss())
                        .i();
            } else {
                LoadFragment loadFragment = new LoadFragment();
                i().o()
                        .i()
                        .t(4097)
                        .o(R.id.fragment_place, loadFragment)
                        .h();
            }
        }
    }

    private void onLiteSelected(ImageButton lite, ImageButton full, View view) {
        lite.setBackground(i().getResources().getDrawable(R.drawable.yes_select_lite));
        full.setBackground(i().getResources().getDrawable(R.drawable.no_select_full));
        ApiUrls.editionType = 1;
    }

    private void onFullSelected(ImageButton lite, ImageButton full, View view) {
        lite.setBackground(i().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(i().getResources().getDrawable(R.drawable.yes_select_full));
        ApiUrls.editionType = 2;
    }

    private void onBackClicked(View view) {
        HomeFragment homeFragment = new HomeFragment();
        i().o()
                .i()
                .t(8194)
                .o(R.id.fragment_place, homeFragment)
                .h();
    }

    private void dismissWarning(View view) {
        warningDialog.dismiss();
    }

    private void onConfirmProceed(View view) {
        warningDialog.dismiss();

        LoadFragment loadFragment = new LoadFragment();
        i().o()
                .i()
                .t(4097)
                .o(R.id.fragment_place, loadFragment)
                .h();
    }

    @Override
    public void f0(Bundle bundle) {
        super.f0(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select, container, false);

        ImageButton lite = root.findViewById(R.id.lite);
        ImageButton full = root.findViewById(R.id.full);
        Button next = root.findViewById(R.id.next);

        // Every new view starts with full selected and editionType 2, whatever was picked before.
        lite.setBackground(i().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(i().getResources().getDrawable(R.drawable.yes_select_full));
        ApiUrls.editionType = 2;

        Button back = root.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));
        next.setOnClickListener(v -> onNextClicked(v));

        lite.setOnClickListener(v -> onLiteSelected(lite,full,v));
        full.setOnClickListener(v -> onFullSelected(lite,full,v));

        return root;
    }
}
