/*
 * Builds the app's settings screen, which reads and writes two stores: a private SharedPreferences
 * file named versions that records which of two game versions is chosen, and an INI file on
 * external storage that holds the frame limit and the FPS-debug flag, handled through ini4j.
 * onCreateView inflates the layout, styles the buttons from both stores, then wires every button
 * to a private handler. Handlers that change the INI first check the shared ApiUrls.gameInstalled
 * flag; version switches and game deletion clear that flag, remove game folders and open the
 * system uninstall screen. The Settings_dialog field holds whichever confirmation dialog was shown
 * last, and each cancel or next handler dismisses that one.
 */
package app.setup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import common.ui.toast.ToastHelper;
import org.ini4j.Wini;

import app.setup.data.ApiUrls;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

/**
 * Must be hosted by MainActivity: onCreateView casts getActivity() to that type, so attaching it
 * to any other activity throws ClassCastException.
 */
public class SettingsFragment extends Fragment {

    /**
     * Mirrors the FPS-debug checkbox. It is set from debug_fps in onCreateView and flipped by
     * check_fps_1, which uses it to pick the value to write next; it stays false when the INI file
     * is absent.
     */
    public boolean debugFpsChecked = false;
    /**
     * Shared by version_one, version_two and show_dialog_clear_file. Each one overwrites it with
     * the dialog it creates, and every cancel or next handler dismisses whatever it holds at that
     * moment.
     */
    public AlertDialog Settings_dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button back_button;
        Button one_version, two_version;
        Button one_fps, two_fps, three_fps, four_fps, five_fps;
        Button delete_game;
        Button callnotif;
        ImageButton fps_status;
        Button clear_file_load;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);
        back_button = settingsView.findViewById(R.id.back);
        one_fps = settingsView.findViewById(R.id.one_fps);
        two_fps = settingsView.findViewById(R.id.two_fps);
        three_fps = settingsView.findViewById(R.id.three_fps);
        four_fps = settingsView.findViewById(R.id.chetire_fps);
        five_fps = settingsView.findViewById(R.id.piyat_fps);
        one_version = settingsView.findViewById(R.id.one_version);
        two_version = settingsView.findViewById(R.id.two_version);
        delete_game = settingsView.findViewById(R.id.delete_game);
        callnotif = settingsView.findViewById(R.id.call_notif);
        fps_status = settingsView.findViewById(R.id.fps_status);
        clear_file_load = settingsView.findViewById(R.id.clear_file_load);
        // Cast here so setLoadVisible can be called at the end; it fails if the host is not
        // MainActivity.
        MainActivity parentActivity = (MainActivity) getActivity();

        // The prefs file and the key inside it are both named versions; the value 1 or 2 is
        // written by Version_one_Next or Version_two_Next.
        SharedPreferences prefs = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE);

        // With no stored choice, or with any value other than 1 or 2, both version buttons keep
        // the styling from the layout.
        if (prefs.contains("versions")) {
            int selectedVersion = prefs.getInt("versions", 0);
            if (selectedVersion == 1) {
                // если выбрана версия 1, подсвечиваем её кнопку, вторую — нет
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

                one_version.setTextColor(Color.parseColor("#FFFFFF"));
                two_version.setTextColor(Color.parseColor("#000000"));
            } else if (selectedVersion == 2) {


                // Mirror of the version-1 branch: the yes_fps_bt background with white text marks
                // the chosen button, and no_fps_bt with black text marks the other.
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

                one_version.setTextColor(Color.parseColor("#000000"));
                two_version.setTextColor(Color.parseColor("#FFFFFF"));

            }
        }
            // The same absolute path is rebuilt in every handler that touches the INI, so a change
            // to it has to be made in each place.
            File settingsFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");

            // When the file is absent, the FPS buttons and the checkbox keep their layout styling
            // and debugFpsChecked stays false.
            if (settingsFile.exists()) {
                try {
                    Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                    // fpslimit is read as an int. Only 25, 30, 40, 50 and 60 match a button below,
                    // so any other value highlights none of them.
                    int fps = ini.get("client", "fpslimit", int.class);
                    // ini4j converts the debug_fps text into a Boolean, which drives both the
                    // checkbox drawable and debugFpsChecked.
                    Boolean fps_debug_status = ini.get("debug", "debug_fps", boolean.class);
                    // Example: fpslimit=40 skips the first two branches and lands on the third, so
                    // three_fps gets yes_fps_bt and white text while the other four get no_fps_bt
                    // and black text.
                    if (fps == 25) {
                        one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                        two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        four_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        five_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        one_fps.setTextColor(Color.parseColor("#FFFFFF"));
                        two_fps.setTextColor(Color.parseColor("#000000"));
                        three_fps.setTextColor(Color.parseColor("#000000"));
                        four_fps.setTextColor(Color.parseColor("#000000"));
                        five_fps.setTextColor(Color.parseColor("#000000"));

                    } else if (fps == 30) {

                        one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                        three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        four_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        five_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        one_fps.setTextColor(Color.parseColor("#000000"));
                        two_fps.setTextColor(Color.parseColor("#FFFFFF"));
                        three_fps.setTextColor(Color.parseColor("#000000"));
                        four_fps.setTextColor(Color.parseColor("#000000"));
                        five_fps.setTextColor(Color.parseColor("#000000"));
                    } else if (fps == 40) {

                        one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                        four_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        five_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        one_fps.setTextColor(Color.parseColor("#000000"));
                        two_fps.setTextColor(Color.parseColor("#000000"));
                        three_fps.setTextColor(Color.parseColor("#FFFFFF"));
                        four_fps.setTextColor(Color.parseColor("#000000"));
                        five_fps.setTextColor(Color.parseColor("#000000"));

                    } else if (fps == 50) {
                        one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        four_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                        five_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        one_fps.setTextColor(Color.parseColor("#000000"));
                        two_fps.setTextColor(Color.parseColor("#000000"));
                        three_fps.setTextColor(Color.parseColor("#000000"));
                        four_fps.setTextColor(Color.parseColor("#FFFFFF"));
                        five_fps.setTextColor(Color.parseColor("#000000"));
                    } else if (fps == 60) {
                        one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        four_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                        five_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                        one_fps.setTextColor(Color.parseColor("#000000"));
                        two_fps.setTextColor(Color.parseColor("#000000"));
                        three_fps.setTextColor(Color.parseColor("#000000"));
                        four_fps.setTextColor(Color.parseColor("#000000"));
                        five_fps.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    // false selects the off_galka drawable and true selects on_galka, and the
                    // field is set to match in each case.
                    if (fps_debug_status == false) {
                        fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.off_galka));
                        debugFpsChecked = false;
                    } else {
                        fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.on_galka));
                        debugFpsChecked = true;
                    }
                    // Writes the parsed contents back to the same file before the listeners are
                    // wired.
                    ini.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // Each listener forwards to a private handler. The lambdas capture the local Button
        // references so the handlers can restyle sibling buttons without fields.
        back_button.setOnClickListener(v -> {
            onBackClicked(v);
        });

        delete_game.setOnClickListener(v ->{
            deleteGame(v);
        });

        callnotif.setOnClickListener(v ->{
            open_notifications_settings(v);
        });


        // The tapped button is passed first, so Version_one_Next styles it as selected and the
        // other as unselected.
        one_version.setOnClickListener(v ->{
            version_one(one_version, two_version, v);
        });

        two_version.setOnClickListener(v ->{
            version_two(two_version, one_version, v);
        });

        // The five FPS buttons are always passed in the same 25-to-60 order. Each select_fps
        // handler highlights its own position in that order and writes its own value.
        one_fps.setOnClickListener(v -> {
            select_fps_1(one_fps, two_fps, three_fps, four_fps, five_fps, v);
        });

        two_fps.setOnClickListener(v -> {
            select_fps_2(one_fps, two_fps, three_fps, four_fps, five_fps, v);
        });

        three_fps.setOnClickListener(v -> {
            select_fps_3(one_fps, two_fps, three_fps, four_fps, five_fps, v);
        });

        four_fps.setOnClickListener(v -> {
            select_fps_4(one_fps, two_fps, three_fps, four_fps, five_fps, v);
        });

        five_fps.setOnClickListener(v -> {
            select_fps_5(one_fps, two_fps, three_fps, four_fps, five_fps, v);
        });

        fps_status.setOnClickListener(v -> {
            check_fps_1(fps_status, v);
        });

        clear_file_load.setOnClickListener(v -> {
            show_dialog_clear_file(v);
        });

        parentActivity.setLoadVisible(false);
        return settingsView;
    }

    /**
     * Shows a warning toast, then builds a confirmation dialog from dialog_version. Nothing is
     * changed until the dialog's next button runs Version_one_Next; its cancel button only
     * dismisses the dialog.
     */
    private void version_one(Button selectedButton, Button otherButton, View v) {

        ToastHelper.warning(getContext(), "После удаления, не забудьте установить игру", Toast.LENGTH_LONG).show();
        AlertDialog.Builder settingsbuilder = new AlertDialog.Builder(getContext());
        // Inflated with a null root because AlertDialog.Builder.setView attaches it to the dialog.
        View dialog_version = getLayoutInflater().inflate(R.layout.dialog_version, null);
        Button vcancel = dialog_version.findViewById(R.id.cancel);
        Button vnext = dialog_version.findViewById(R.id.next);


        vcancel.setOnClickListener(v1 -> {

            Version_one_Cancel(v1);

        });

        vnext.setOnClickListener(v1 -> {
            Version_one_Next(selectedButton, otherButton, v1);
        });


        settingsbuilder.setView(dialog_version);

        // Stored in the shared field so Version_one_Cancel and Version_one_Next, called from the
        // dialog's buttons, can dismiss it.
        Settings_dialog = settingsbuilder.create();
        Window window_dialog = Settings_dialog.getWindow();
        // Removes the default window background so only the inflated layout is drawn.
        window_dialog.setBackgroundDrawableResource(android.R.color.transparent);
        Settings_dialog.show();
    }
    private void Version_one_Cancel(View v) {
        Settings_dialog.dismiss();
    }


    /**
     * Commits the switch to version 1 in a fixed order: dismiss, restyle both buttons, persist 1,
     * update ApiUrls, delete the game folders, open the uninstall screen, then finish the
     * activity. The folder deletion runs synchronously on the UI thread.
     */
    private void Version_one_Next(Button selectedButton, Button otherButton, View v) {
        Settings_dialog.dismiss();


        selectedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
        otherButton.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

        selectedButton.setTextColor(Color.parseColor("#FFFFFF"));
        otherButton.setTextColor(Color.parseColor("#000000"));

        // apply() writes to disk asynchronously, but the in-memory prefs already hold 1 when
        // onCreateView next reads them.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE).edit();
        editor.putInt("versions", 1); // Сохраняем 1 или 2 в зависимости от выбранной версии
        editor.apply();

        // This is shared static state. With gameInstalled false, every FPS and debug handler only
        // shows an error toast until something sets the flag back to true.
        ApiUrls.configVersion = 1;
        ApiUrls.gameInstalled = false;

        // Both the data and obb folders are removed before the uninstall request, so the files are
        // already gone whether or not the user confirms the uninstall.
        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/"));
        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + ApiUrls.gamePackage + "/"));

        // The uninstall target is a fixed package string, while the folders above come from
        // ApiUrls.gamePackage; changing one does not change the other.
        Uri packageUri = Uri.parse("package:com.rockstargames.gtasa");
        // ACTION_UNINSTALL_PACKAGE only opens the system confirmation screen, and the user still
        // has to approve the removal.
        Intent deleteAction = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startActivity(deleteAction);

        // The activity finishes right after startActivity, so the uninstall screen is left in
        // front and the activity is closed.
        getActivity().finish();


    }
    /**
     * Same dialog flow as version_one, except that its buttons call the version-2 handlers.
     */
    private void version_two(Button selectedButton, Button otherButton, View v) {

        ToastHelper.warning(getContext(), "После удаления, не забудьте установить игру", Toast.LENGTH_LONG).show();
        AlertDialog.Builder settingsbuilder = new AlertDialog.Builder(getContext());
        View dialog_version = getLayoutInflater().inflate(R.layout.dialog_version, null);
        Button vcancel = dialog_version.findViewById(R.id.cancel);
        Button vnext = dialog_version.findViewById(R.id.next);


        vcancel.setOnClickListener(v1 -> {
            Version_two_Cancel(v1);
        });

        vnext.setOnClickListener(v1 -> {
            Version_two_Next(selectedButton, otherButton, v1);
        });


        settingsbuilder.setView(dialog_version);

        Settings_dialog = settingsbuilder.create();
        Window window_dialog = Settings_dialog.getWindow();
        window_dialog.setBackgroundDrawableResource(android.R.color.transparent);
        Settings_dialog.show();
    }
    /**
     * Dismisses the dialog stored by version_two and changes nothing else.
     */
    private void Version_two_Cancel(View v) {
        Settings_dialog.dismiss();
    }

    /**
     * Same steps as Version_one_Next, but stores 2. The tapped button, selectedButton, gets the
     * selected styling.
     */
    private void Version_two_Next(Button selectedButton, Button otherButton, View v) {
        Settings_dialog.dismiss();


        selectedButton.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
        otherButton.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));


        otherButton.setTextColor(Color.parseColor("#000000"));
        selectedButton.setTextColor(Color.parseColor("#FFFFFF"));

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE).edit();
        editor.putInt("versions", 2); // Сохраняем 1 или 2 в зависимости от выбранной версии
        editor.apply();

        // As in the version-1 path, both shared fields are updated before the folders are deleted
        // and the uninstall screen opens.
        ApiUrls.configVersion = 2;
        ApiUrls.gameInstalled = false;

        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/"));
        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + ApiUrls.gamePackage + "/"));

        Uri packageUri = Uri.parse("package:com.rockstargames.gtasa");
        Intent deleteAction = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startActivity(deleteAction);

        getActivity().finish();
    }

    /**
     * Handles the 25 FPS button. When the game is flagged as installed, it highlights the first
     * button, dims the rest and writes fpslimit=25; otherwise it only shows an error toast and
     * neither the UI nor the file changes.
     */
    private void select_fps_1(Button fps25Button, Button fps30Button, Button fps40Button, Button fps50Button, Button fps60Button, View v) {

        // This checks the shared flag, which is cleared by both version switches and by
        // deleteGame.
        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            // Styling is applied before the write. If the INI cannot be opened, the button still
            // shows as selected while the file keeps its old value.
            fps25Button.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
            fps30Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps40Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps50Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps60Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

            fps25Button.setTextColor(Color.parseColor("#FFFFFF"));
            fps30Button.setTextColor(Color.parseColor("#000000"));
            fps40Button.setTextColor(Color.parseColor("#000000"));
            fps50Button.setTextColor(Color.parseColor("#000000"));
            fps60Button.setTextColor(Color.parseColor("#000000"));

            try {
                // A new Wini is created on every tap for the same path that onCreateView reads.
                // Nothing is cached between clicks.
                Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                // put replaces any existing fpslimit in the client section or adds it, and store()
                // then rewrites the whole file.
                ini.put("client", "fpslimit", 25);
                ini.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same steps as select_fps_1, but it highlights the second button and writes 30.
     */
    private void select_fps_2(Button fps25Button, Button fps30Button, Button fps40Button, Button fps50Button, Button fps60Button, View v) {

        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            fps25Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps30Button.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
            fps40Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps50Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps60Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

            fps30Button.setTextColor(Color.parseColor("#FFFFFF"));
            fps25Button.setTextColor(Color.parseColor("#000000"));
            fps40Button.setTextColor(Color.parseColor("#000000"));
            fps50Button.setTextColor(Color.parseColor("#000000"));
            fps60Button.setTextColor(Color.parseColor("#000000"));

            try {
                Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                ini.put("client", "fpslimit", 30);
                ini.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same steps as select_fps_1, but it highlights the third button and writes 40.
     */
    private void select_fps_3(Button fps25Button, Button fps30Button, Button fps40Button, Button fps50Button, Button fps60Button, View v) {

        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            fps25Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps30Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps40Button.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
            fps50Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps60Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

            fps40Button.setTextColor(Color.parseColor("#FFFFFF"));
            fps30Button.setTextColor(Color.parseColor("#000000"));
            fps25Button.setTextColor(Color.parseColor("#000000"));
            fps50Button.setTextColor(Color.parseColor("#000000"));
            fps60Button.setTextColor(Color.parseColor("#000000"));

            try {
                Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                ini.put("client", "fpslimit", 40);
                ini.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same steps as select_fps_1, but it highlights the fourth button and writes 50.
     */
    private void select_fps_4(Button fps25Button, Button fps30Button, Button fps40Button, Button fps50Button, Button fps60Button, View v) {

        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            fps25Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps30Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps40Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps50Button.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
            fps60Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));

            fps25Button.setTextColor(Color.parseColor("#000000"));
            fps30Button.setTextColor(Color.parseColor("#000000"));
            fps40Button.setTextColor(Color.parseColor("#000000"));
            fps50Button.setTextColor(Color.parseColor("#FFFFFF"));
            fps60Button.setTextColor(Color.parseColor("#000000"));

            try {
                Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                ini.put("client", "fpslimit", 50);
                ini.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same steps as select_fps_1, but it highlights the fifth button and writes 60.
     */
    private void select_fps_5(Button fps25Button, Button fps30Button, Button fps40Button, Button fps50Button, Button fps60Button, View v) {

        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            fps25Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps30Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps40Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps50Button.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
            fps60Button.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));

            fps25Button.setTextColor(Color.parseColor("#000000"));
            fps30Button.setTextColor(Color.parseColor("#000000"));
            fps40Button.setTextColor(Color.parseColor("#000000"));
            fps50Button.setTextColor(Color.parseColor("#000000"));
            fps60Button.setTextColor(Color.parseColor("#FFFFFF"));

            try {
                Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                ini.put("client", "fpslimit", 60);
                ini.store();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the FPS-debug flag. The next state comes from debugFpsChecked rather than from
     * re-reading the file, so the field and the INI only agree as long as nothing else edits
     * debug_fps while this screen is open.
     */
    private void check_fps_1(ImageButton fps_status, View v) {

        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
        } else {
            // Example: with the field false, the button gets on_galka, the field becomes true and
            // debug_fps=true is written; a second tap reverses all three.
            if(!debugFpsChecked){
                fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.on_galka));
                debugFpsChecked = true;
                try {
                    Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                    // Written as the text true; onCreateView reads it back as a Boolean.
                    ini.put("debug", "debug_fps", "true");
                    ini.store();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else{
                fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.off_galka));
                debugFpsChecked = false;
                try {
                    Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));

                    ini.put("debug", "debug_fps", "false");
                    ini.store();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Replaces this fragment with a new HomeFragment in fragment_place. There is no addToBackStack
     * call, so this transaction is not recorded for back navigation.
     */
    private void onBackClicked(View v){
        FragmentManager backManager = getActivity().getSupportFragmentManager();
        FragmentTransaction backTransaction = backManager.beginTransaction();
        HomeFragment home = new HomeFragment();
        backTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .replace(R.id.fragment_place, home).commit();
    }

    /**
     * Clears gameInstalled, removes only the data folder (the version handlers also remove obb)
     * and opens the uninstall screen. It shows no confirmation dialog and leaves the activity
     * running.
     */
    private void deleteGame(View v) {
        ApiUrls.gameInstalled = false;

        deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/"));

        Uri packageUri = Uri.parse("package:com.rockstargames.gtasa");
        Intent deleteAction = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startActivity(deleteAction);
    }

    /**
     * In offline mode (offlineMode == 1) this only shows an error toast. Otherwise it shows the
     * dialog_settings confirmation, whose next button runs settings_dialog_next.
     */
    private void show_dialog_clear_file(View v) {

        if (ApiUrls.offlineMode == 1) {
            ToastHelper.error(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder settingsbuilder = new AlertDialog.Builder(getContext());
            View settings_dialog = getLayoutInflater().inflate(R.layout.dialog_settings, null);
            Button scancel = settings_dialog.findViewById(R.id.cancel);
            Button snext = settings_dialog.findViewById(R.id.next);


            scancel.setOnClickListener(v1 -> {

                settings_dialog_cancel(v1);


            });

            snext.setOnClickListener(v1 -> {


                settings_dialog_next(v1);

            });

            settingsbuilder.setView(settings_dialog);

            // Overwrites the shared field, so settings_dialog_cancel and settings_dialog_next act
            // on this instance.
            Settings_dialog = settingsbuilder.create();
            Window window_dialog = Settings_dialog.getWindow();
            window_dialog.setBackgroundDrawableResource(android.R.color.transparent);
            Settings_dialog.show();

        }
    }
    private void settings_dialog_cancel(View v) {
        // Dismisses the clear-files dialog without changing any state.
        Settings_dialog.dismiss();
    }

    /**
     * The confirm path: it dismisses the dialog and swaps fragment_place to a new LoadFragment,
     * again without a back-stack entry.
     */
    private void settings_dialog_next(View v){
        // downloadMode is set before LoadFragment replaces this fragment, so the value is in place
        // before the switch.
        ApiUrls.downloadMode = 4;
        Settings_dialog.dismiss();
        LoadFragment updateloadfragm = new LoadFragment();
        getActivity()
                .getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_place, updateloadfragm)
                .commit();


    }
    /**
     * Opens the system notification settings for this app, choosing the extras by OS release.
     */
    private void open_notifications_settings(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        // VERSION_CODES.O is API 26, which is where Settings.EXTRA_APP_PACKAGE is used; older
        // releases get the app_package and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        } else {
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
        }

        startActivity(intent);
    }
    /**
     * Deletes depth-first, removing children before their directory, because File.delete() fails
     * on a directory that still has entries.
     */
    public void deleteRecursively(File file) {
        // A missing path is a no-op, so calling this on folders that were already removed does
        // nothing.
        if (!file.exists()) return;

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // Runs for plain files and, after their children, for directories.
        file.delete();
    }

}
