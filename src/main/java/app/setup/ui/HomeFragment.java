/*
 * Builds the launcher home screen: a version label, player counts and the current player name,
 * with buttons to launch, install, reset files, open links, settings and help, and edit the name.
 * Its methods share state through static ApiUrls fields: gameInstalled and offlineMode gate
 * actions, downloadMode tells LoadFragment what to do, and three nickname fields hold the recent
 * names. Names are kept in two INI files. The name in use is the client name in settings.ini under
 * the game's external data folder, and the recent-name list lives in nickname.ini in the app's
 * external Downloads folder. Navigation replaces the fragment in R.id.fragment_place, and only
 * some of these moves are added to the back stack.
 */
package app.setup.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import org.ini4j.Wini;

import app.setup.data.ApiUrls;

import common.ui.toast.ToastHelper;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

public class HomeFragment extends Fragment {

    /**
     * Created only when versionLauncher is above 16. confirmUpdate dismisses it and is wired only
     * to that dialog's button, so it is set whenever confirmUpdate runs.
     */
    public AlertDialog updateDialog = null;

    static {
        // Loads the native library once, when the class is first initialised. If the library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError at that point.
        System.loadLibrary("UnZipFile");
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        Button installButton = view.findViewById(R.id.install);
        Button updateButton = view.findViewById(R.id.update);
        Button startButton = view.findViewById(R.id.startBt);

        TextView roleplay_players = view.findViewById(R.id.roleplay_players);
        TextView fun_players = view.findViewById(R.id.fun_players);
        TextView all_online_text = view.findViewById(R.id.all_online_text);

        ImageButton vk_menu = view.findViewById(R.id.vk_menu);
        ImageButton settings_menu = view.findViewById(R.id.settings_menu);
        ImageButton help_menu = view.findViewById(R.id.help_menu);
        ImageButton donate_menu = view.findViewById(R.id.donate_menu);

        Button edit_nick = view.findViewById(R.id.edit_nick);
        TextView nicktexthome = view.findViewById(R.id.nicktexthome);
        TextView text_version = view.findViewById(R.id.text_version);

        // Captured by the launch, settings and help listeners. The cast requires the host activity
        // to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();

        // Any configVersion other than 1 or 2 leaves the version text from the layout unchanged.
        if(ApiUrls.configVersion == 1){
            text_version.setText("SAMPLE 1.08");
        }else if(ApiUrls.configVersion == 2){
            text_version.setText("SAMPLE 2.00");
        }

        // If settings.ini is missing, only the placeholder name is shown and no file is created.
        File settingsFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
        if (settingsFile.exists()) {
            try {
            Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                // A missing client name is replaced by the placeholder, in both the label and the
                // file. store() then rewrites the file, even when the name was already there.
                String name = gtaSettings.get("client", "name", String.class);
                if (name == null)
                {
                    nicktexthome.setText("Name_Surname");
                    gtaSettings.put("client", "name", "Name_Surname");
                }else{
                    nicktexthome.setText(name);
                }
                gtaSettings.store();
        } catch (IOException e) {
            // Any read or write failure falls back to showing the placeholder name.
            e.printStackTrace();
            nicktexthome.setText("Name_Surname");
        }
    }else{
            nicktexthome.setText("Name_Surname");
        }

        // Обработчик кнопки
        startButton.setOnClickListener(v -> launchGame(mainActivity, v));

        // Обработчик кнопки
        installButton.setOnClickListener(v -> openInstall(v));

        updateButton.setOnClickListener(v -> resetGameFiles(v));

        // Обработчик кнопки
        donate_menu.setOnClickListener(v -> openDonatePage(v));

        vk_menu.setOnClickListener(v -> openVkPage(v));

        settings_menu.setOnClickListener(v -> openSettings(mainActivity, v));

        help_menu.setOnClickListener(v -> openHelp(mainActivity, v));

        edit_nick.setOnClickListener(v -> editNickname(nicktexthome, v));

        // Runs each time this view is built, so the update prompt reappears on every return to the
        // home screen. Because it cannot be cancelled, only its install button closes it.
        if (ApiUrls.versionLauncher > 16) {
            // Создание диалога
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

            // Настраиваем внешний вид для диалога
            LayoutInflater li = getLayoutInflater();
            // Указываем, какое view будет внутри диалогового окна, в данном случае, кастомное
            View dv = li.inflate(R.layout.dialog_launcher_update, null);
            Button bt_yes = dv.findViewById(R.id.install);
            // The install button is the only way out of the dialog. It leads to confirmUpdate,
            // which starts the download screen.
            bt_yes.setOnClickListener(v -> confirmUpdate(v));
            // создаем диалог с подключенным view для него
            adb.setView(dv);
            updateDialog = adb.create();
            // Делаем фон пропускающим свет
            updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Окно не разрушится, пока один из элементов управления не прервет его
            updateDialog.setCancelable(false);
            // Наконец создаём и отображаем наш заказной диалог
            updateDialog.show();
        }

        // For example, roleplayMin 12 and roleplayMax 500 give "Онлайн: 12 / 500".
        roleplay_players.setText("Онлайн: " + ApiUrls.roleplayMin + " / " + ApiUrls.roleplayMax);
        fun_players.setText("Онлайн: " + ApiUrls.funMin + " / " + ApiUrls.funMax);
        // The total line has no "Онлайн:" prefix. For example, totalMin 40 and totalMax 1000 show
        // "40 / 1000".
        all_online_text.setText(ApiUrls.totalMin + " / " + ApiUrls.totalMax);

        return view;
    }

    /**
     * Refused until the game is installed. Otherwise it opens a dialog with the current name in an
     * edit box and three quick-pick buttons holding recent names. The okey button saves the typed
     * name through saveNickname. save_bt only closes the dialog.
     */
    private void editNickname(TextView nicktexthome, View v) {
        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для изменения ника, установите игру", Toast.LENGTH_LONG).show();
            return;
        }

        // Создание диалога
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        // Настраиваем внешний вид для диалога
        LayoutInflater li = getLayoutInflater();
        // Указываем, какое view будет внутри диалогового окна, в данном случае, кастомное
        View dv = li.inflate(R.layout.dialog_edit, null);

        Button bt1 = dv.findViewById(R.id.bt1);
        Button bt2 = dv.findViewById(R.id.bt2);
        Button bt3 = dv.findViewById(R.id.bt3);
        Button save_bt = dv.findViewById(R.id.save_bt);

        EditText edit_nick = dv.findViewById(R.id.edit_nick);
        ImageButton okey_btn = dv.findViewById(R.id.okey_edit);
        // The three recent names are loaded into ApiUrls here, before the quick-pick buttons read
        // them below. If either read throws, the catch shows the stored name (the placeholder only
        // where there is none), so the recent-name fields keep their earlier values.
        try {
            // Each Wini here reads its file when constructed, so a missing nickname.ini throws
            // IOException and sends control to the catch.
            Wini iniUtilNick = new Wini(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini"));
            ApiUrls.nicknameOne = iniUtilNick.get("nickname", "name_one");
            ApiUrls.nicknameTwo = iniUtilNick.get("nickname", "name_two");
            ApiUrls.nicknameThree = iniUtilNick.get("nickname", "name_three");
            // Writes nickname.ini back after reading, so the file is rewritten even though nothing
            // was changed.
            iniUtilNick.store();

            Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
            edit_nick.setText(gtaSettings.get("client", "name"));
            gtaSettings.store();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                // The fallback adds the placeholder name to settings.ini when none is stored, so
                // the edit box always starts with some name.
                if (gtaSettings.get("client", "name") == null) gtaSettings.put("client", "name", "Name_Surname");
                edit_nick.setText(gtaSettings.get("client", "name"));
                gtaSettings.store();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The buttons show whatever the ApiUrls fields hold at this point: freshly read values, or
        // earlier ones if the read failed.
        bt1.setText(ApiUrls.nicknameOne);
        bt2.setText(ApiUrls.nicknameTwo);
        bt3.setText(ApiUrls.nicknameThree);

        // Each quick-pick button writes its name to settings.ini, the edit box and the home label,
        // and leaves the dialog open. Unlike saveNickname, it does not reorder the recent list in
        // nickname.ini.
        bt1.setOnClickListener(v1 -> {
            try {
                Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                gtaSettings.put("client", "name", ApiUrls.nicknameOne);
                edit_nick.setText(ApiUrls.nicknameOne);
                nicktexthome.setText(ApiUrls.nicknameOne);
                gtaSettings.store();
            } catch (IOException e) {
                e.printStackTrace();
            }

        });
        bt2.setOnClickListener(v1 -> {
            try {
                Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                gtaSettings.put("client", "name", ApiUrls.nicknameTwo);
                edit_nick.setText(ApiUrls.nicknameTwo);
                nicktexthome.setText(ApiUrls.nicknameTwo);
                gtaSettings.store();
            } catch (IOException e) {
                e.printStackTrace();
            }

        });
        bt3.setOnClickListener(v1 -> {
            try {
                Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
                gtaSettings.put("client", "name", ApiUrls.nicknameThree);
                edit_nick.setText(ApiUrls.nicknameThree);
                nicktexthome.setText(ApiUrls.nicknameThree);
                gtaSettings.store();
            } catch (IOException e) {
                e.printStackTrace();
            }

        });

        // The name is saved only through this button. It also rotates the recent list shown on bt1
        // to bt3.
        okey_btn.setOnClickListener(v1 -> saveNickname(edit_nick, bt1, bt2, bt3, nicktexthome, v1));
        // создаем диалог с подключенным view для него
        adb.setView(dv);
        final AlertDialog dialog = adb.create();
        // Делаем фон пропускающим свет
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Наконец создаём и отображаем наш заказной диалог
        dialog.show();

        // Closes the dialog without writing anything. Unsaved text in the edit box is dropped.
        save_bt.setOnClickListener(v1 -> dialog.dismiss());
    }

    /**
     * Pushes the typed name onto a three-entry recent list, then makes it the active name. For
     * example, with recent names A, B and C, saving D makes nickname.ini and the buttons read D, A
     * and B, and C is dropped.
     */
    private void saveNickname(EditText edit_nick, Button bt1, Button bt2, Button bt3, TextView nicktexthome,View v) {
        try {
            Wini iniUtilNick = new Wini(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini"));
            iniUtilNick.put("nickname", "name_one", edit_nick.getText().toString());
            // These puts read ApiUrls before the fields are shifted below, so they store the old
            // first and second names.
            iniUtilNick.put("nickname", "name_two", ApiUrls.nicknameOne );
            iniUtilNick.put("nickname", "name_three", ApiUrls.nicknameTwo );
            bt1.setText(edit_nick.getText().toString());
            bt2.setText(ApiUrls.nicknameOne);
            bt3.setText(ApiUrls.nicknameTwo);
            // Shifts from the end: third takes second, then second takes first, then first takes
            // the new name. Any other order would overwrite a name before it is copied.
            ApiUrls.nicknameThree = ApiUrls.nicknameTwo;
            ApiUrls.nicknameTwo = ApiUrls.nicknameOne;
            ApiUrls.nicknameOne = edit_nick.getText().toString();
            // If the Wini constructor throws, none of the recent-list fields or buttons change,
            // because every update sits after it in this try.
            iniUtilNick.store();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The home label and settings.ini take the name even when nickname.ini cannot be read.
        try {
            // The label is set before settings.ini is opened, so it shows the new name even if
            // that file then fails to load.
            nicktexthome.setText(edit_nick.getText().toString());

            Wini gtaSettings = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
            gtaSettings.put("client", "name", edit_nick.getText().toString());
            gtaSettings.store();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * downloadMode is set before LoadFragment is created, so the value is already in place when that
     * fragment starts.
     */
    private void confirmUpdate(View view) {
        // Dismisses the non-cancellable dialog first. The transaction is not added to the back
        // stack, so back does not return here.
        updateDialog.dismiss();
        ApiUrls.downloadMode = 5;
        LoadFragment loadFragment = new LoadFragment();
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, loadFragment).commit();
    }

    /**
     * Refused in offline mode. Otherwise it removes the listed game files and hands over to
     * LoadFragment with downloadMode 3. Paths that do not exist are skipped, so this also works on a
     * partial install.
     */
    private void resetGameFiles(View v) {
        if (ApiUrls.offlineMode == 1) {
            ToastHelper.error(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
            return;
        }

        // Указываем путь к файлу, который мы хотим удалить
        File CINFO = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/CINFO.BIN");

        // Each File only names a path. deleteRecursively checks that the path exists before
        // deleting it.
        File gta_set = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gta_sa.set");

        File GTASAMP10 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/GTASAMP10.b");

        File old_setting = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gtasatelem.set");

        File models = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/models/MINFO.BIN");

        // All five deletions run before downloadMode is set, so LoadFragment starts with these
        // files already gone.
        deleteRecursively(CINFO);
        deleteRecursively(gta_set);
        deleteRecursively(GTASAMP10);
        deleteRecursively(old_setting);

        deleteRecursively(models);
        ApiUrls.downloadMode = 3;
        LoadFragment loadFragment = new LoadFragment();
        // Not added to the back stack, unlike the settings, help and install screens.
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, loadFragment).commit();
    }

    private void openDonatePage(View view) {
        // Opens the URL in whatever app handles ACTION_VIEW for it. startActivity throws
        // ActivityNotFoundException if no such app is present.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.donateUrl));
        startActivity(intent);
    }

    private void openVkPage(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.vkUrl));
        startActivity(intent);
    }

    private void openSettings(MainActivity mainActivity, View v) {
        // Calls MainActivity.setLoadVisible(true) before the switch. The move is added to the back
        // stack, so back returns to the home screen.
        mainActivity.setLoadVisible(true);
        //Запускаем фрагмент настроек
        SettingsFragment settingsFragment = new SettingsFragment();
        // Выполняем транзакцию с помощью менеджера фрагментов
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, settingsFragment).addToBackStack(null).commit();
    }

    private void openHelp(MainActivity mainActivity, View v) {
        //Запускаем фрагмент помощи
        mainActivity.setLoadVisible(true);
        HelpFragment helpFragment = new HelpFragment();
        // Выполняем транзакцию с помощью менеджера фрагментов
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, helpFragment).addToBackStack(null).commit();
    }

    /**
     * Refused until the game is installed. In offline mode the game activity is started directly.
     * Otherwise the start dialog is shown and MainActivity.checkSampFiles runs on a new background
     * thread.
     */
    private void launchGame(MainActivity mainActivity, View v) {
        if (!ApiUrls.gameInstalled) {
            ToastHelper.error(getContext(), "Для запуска, установите игру", Toast.LENGTH_LONG).show();
            return;
        }
        if (ApiUrls.offlineMode == 1) {
            try {
                // The package name is passed as the intent's action. The component set next is
                // what chooses the activity, and the leading dot in "/.GTASA" makes the class name
                // relative to that package.
                Intent gta = new Intent(ApiUrls.gamePackage);
                gta.setComponent(ComponentName.unflattenFromString(ApiUrls.gamePackage + "/.GTASA"));
                gta.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(gta);
            } catch (Exception e) {
                ToastHelper.error(getContext(), "У вас не установлен сам клиент игры. Воспользуйтесь кнопкой 'Обновить клиент'", Toast.LENGTH_LONG).show();
            }
        } else {
            // The dialog is shown on the UI thread before the check starts, so it is visible while
            // the check runs.
            mainActivity.showStartDialog();

            // checkSampFiles runs off the UI thread. A new thread is started on each tap.
            Thread checkFilesThread = new Thread() {
                @Override
                public void run() {
                    mainActivity.checkSampFiles();
                }
            };
            checkFilesThread.start();
        }
    }

    /**
     * Refused in offline mode. Otherwise it opens SelectFragment, with back returning here.
     */
    private void openInstall(View v) {
        if (ApiUrls.offlineMode == 1) {
            ToastHelper.error(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
            return;
        }

        //Запускаем фрагмент установки
        SelectFragment selectFragment = new SelectFragment();
        // Выполняем транзакцию с помощью менеджера фрагментов
        getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, selectFragment).addToBackStack(null).commit();
    }

    /**
     * Deletes depth-first: each directory's children go before the directory itself, so the
     * directory is empty when its own delete() runs. The results of delete() are ignored.
     */
    public void deleteRecursively(File path) {
        // Проверяем, существует ли объект с указанным именем
        if (path.exists()) {
            // Проверяем, является ли переданный аргумент директорией
            if (path.isDirectory()) {
                // Получаем список вложенных файлов и папок
                File[] files = path.listFiles();
                // Рекурсивно вызываем функцию deleteRecursively() для каждого вложенного элемента
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        } else {
            // A path that does not exist is skipped silently, so missing files cause no error.
            return;
        }
        // Удаляем сам файл или уже опустевшую директорию
        path.delete();
    }
}
