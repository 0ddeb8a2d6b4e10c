/*
 * Runs a game launcher screen: it asks for storage permission, sets up local settings, picks a
 * start fragment, then checks a list of game files by MD5 and downloads any that are missing or
 * differ before it starts the game client. The file check is a loop spread across callbacks:
 * checkSampFiles handles the entry at hashIndex, and each finished download calls it again, so the
 * checker and the download listener share hashIndex and both move or reset it. The single dialog
 * field is shared the same way by the start, notification and no-storage dialogs, so hideDialog
 * and launchGame act on whichever dialog was created last. onCreate configures the downloader
 * before anything can create a task, and the two install handlers reset the stored load state
 * before handing an APK to the system installer.
 */
package ru.gardaro.mordorlaunchern.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;

import com.liulishuo.filedownloader.FileDownloadSampleListener;

import d.h.a.t;

import common.ui.toast.ToastHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.ini4j.Wini;

import app.setup.data.ApiUrls;

import app.setup.ui.HomeFragment;
import app.setup.ui.LoadFragment;

import ru.gardaro.mordorlaunchern.R;

public class MainActivity
        extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult; a
     * result with any other code is handled as not granted.
     */
    public final int permissionRequestCode = 200;
    public View rootView; // Root View
    /**
     * Holds the most recently created dialog; each show method overwrites it, and hideDialog and
     * launchGame dismiss it directly, so a dialog must have been shown before either is called.
     */
    public AlertDialog dialog = null;
    /**
     * Cursor into the parallel ApiUrls arrays (filePaths, fileHashes, fileNames, fileUrls); during
     * a check it only grows, and it goes back to 0 when the game launches or a download fails.
     */
    public int hashIndex = 0;

    //Check samp file
    public void checkSampFiles() {
        try {
            // An index at or past fileCount means every entry either matched or was fetched again,
            // so the else branch launches the game.
            if (hashIndex < ApiUrls.fileCount) {
                writeLog("[CheckSampFile] HASH FILE: #" + (hashIndex));
                // Paths in ApiUrls.filePaths are relative to the Android folder on shared external
                // storage.
                String path = Environment.getExternalStorageDirectory() + "/Android/" + ApiUrls.filePaths[hashIndex];
                writeLog("[CheckSampFile] HASH FILE DIR: " + path);
                File checkedFile = new File(path);
                // Check DIR
                if (checkedFile.exists()) {
                    writeLog("[CheckSampFile] HASH FILE: START PROTECT | FILE EXISTS");
                    // A fresh MD5 instance is taken for each file because computeHash ends with
                    // digest().
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    String myHash = computeHash(md, checkedFile);
                    // Check Array Samp Hash File
                    if (myHash.equals(ApiUrls.fileHashes[hashIndex])) {
                        // On a match the cursor advances and the method recurses straight into the
                        // next entry; with N files that all match, this makes N+1 nested calls,
                        // and the last one launches the game.
                        writeLog("[CheckSampFile] HASH FILE: YES");
                        hashIndex += 1;
                        checkSampFiles();
                    } else if (!myHash.equals(ApiUrls.fileHashes[hashIndex])) {
                        writeLog("[CheckSampFile] HASH FILE: NO | " + ApiUrls.fileNames[hashIndex] + " | " + myHash + " | " + ApiUrls.fileHashes[hashIndex]);
                        // Only a wrong samp.img also removes these five files under the game
                        // package's files folder before the download.
                        if (ApiUrls.fileNames[hashIndex].equals("samp.img")) {
                            // Удаление всех файлов протекта
                            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/CINFO.BIN");
                            deleteRecursively(file);
                            File file1 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gta_sa.set");
                            deleteRecursively(file1);
                            File file2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/GTASAMP10.b");
                            deleteRecursively(file2);
                            File file3 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gtasatelem.set");
                            deleteRecursively(file3);
                            File file4 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/models/MINFO.BIN");
                            deleteRecursively(file4);
                        }
                        // The stale copy is deleted before the download writes to the same path.
                        checkedFile.delete();
                        // hashIndex is advanced before the download starts, hence the hashIndex -
                        // 1 lookups, and when the download completes checkSampFiles resumes at the
                        // next entry instead of hashing the new file. Example: a mismatch at index
                        // 2 sets hashIndex to 3, downloads entry 2, and the completion callback
                        // then checks entry 3.
                        hashIndex += 1;
                        startDownload(ApiUrls.fileUrls[hashIndex - 1], Environment.getExternalStorageDirectory() + "/Android/" + ApiUrls.filePaths[hashIndex - 1], ApiUrls.fileNames[hashIndex - 1]);
                    }
                } else if (!checkedFile.exists()) {
                    // Same samp.img cleanup as in the mismatch branch, applied when the file is
                    // absent.
                    if (ApiUrls.fileNames[hashIndex].equals("samp.img")) {
                        // Удаление всех файлов протекта
                        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/CINFO.BIN");
                        deleteRecursively(file);
                        File file1 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gta_sa.set");
                        deleteRecursively(file1);
                        File file2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/GTASAMP10.b");
                        deleteRecursively(file2);
                        File file3 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gtasatelem.set");
                        deleteRecursively(file3);
                        File file4 = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/models/MINFO.BIN");
                        deleteRecursively(file4);
                    }
                    // Same order as above: advance first, fetch entry hashIndex - 1, and let the
                    // completion callback continue the loop.
                    hashIndex += 1;
                    writeLog("[CheckSampFile] HASH FILE: START PROTECT | FILE !EXISTS | Download Start");
                    startDownload(ApiUrls.fileUrls[hashIndex - 1], Environment.getExternalStorageDirectory() + "/Android/" +
                            ApiUrls.filePaths[hashIndex - 1], ApiUrls.fileNames[hashIndex - 1]);
                }
            } else {
                writeLog("[CheckSampFile] HASH FILE: START " + ApiUrls.gamePackage);
                // This branch can be reached from a download's completed callback, so launchGame,
                // which works on dialogs and starts an activity, is posted to the UI thread.
                runOnUiThread(this::launchGame);
            }
        } catch (IOException e) {
            // Each failure is only printed and logged; no download is started and the game is not
            // launched, so the check stops at that entry.
            e.printStackTrace();
            writeLog("[CheckSampFile] Ловлю исключение IOException: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            writeLog("[CheckSampFile] Ловлю исключение NoSuchAlgorithmException: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("[CheckSampFile] Ловлю исключение Exception: " + e.toString());
        }
    }

    /**
     * Closes the current dialog, resets the cursor for the next Play, and starts the client
     * through an explicit component built as the package plus "/.GTASA"; any exception while
     * starting it ends in an error toast.
     */
    private void launchGame() {
        dialog.hide();
        hideDialog();
        hashIndex = 0;
        try {
            //Запускаем сам клиент игры
            final Intent intent = new Intent(ApiUrls.gamePackage);
            intent.setComponent(ComponentName.unflattenFromString(ApiUrls.gamePackage + "/.GTASA"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.error(getApplicationContext(), "У вас не установлен сам клиент игры. Воспользуйтесь кнопкой 'Обновить клиент'", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        t.f(getApplication(), "YOUR_APP_ID");
        writeLog("\n\n\n\n\n\nМОЙ ОТЕЦ ОН: https://social.example/author И СОЗДАЛ МЕНЯ ОН: https://social.example/author");
        writeLog("Данное приложение принадлежит https://social.example/author");
        writeLog("Старт лаунчера Example Project");
        // The downloader is configured first, and the permission request follows because
        // prepareFiles, which runs after a grant, reads and writes external storage.
        initDownloader();
        requestStoragePermission();
        // Any leftover launcher.apk and its .temp file from an earlier run are removed at each
        // start.
        deleteRecursively(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk"));
        deleteRecursively(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk.temp"));
        rootView = findViewById(R.id.activity_main); // root View
        // Stores this activity in a static ApiUrls field, giving code outside the activity a
        // reference to it.
        ApiUrls.mainActivity = this;
    }


    //Write log
    public void writeLog(String logMessage) {
        // Each call appends one line in the form "[dd.MM.yyyy | HH:mm:ss] message", creating the
        // file on first use.
        Date dateCurrent = new Date();
        @SuppressLint("SimpleDateFormat") String strDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(dateCurrent);
        String strTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(dateCurrent);
        // The log lives in the app's own downloads folder, next to nickname.ini and the downloaded
        // APKs.
        File log = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher_log.txt");
        String message = "[" + strDate + " | " + strTime + "] " + logMessage + "\n";
        if (!log.exists()) {
            try {
                log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(log, true));
            // Write errors are swallowed, so logging never throws into callers such as
            // checkSampFiles or the download listener.
            buf.write(message);
            buf.close();
        } catch (IOException e) {
        }
    }
       /*--------------------- Приложение ---------------*/


    @Override
    public void onBackPressed() {
        // Pops one fragment if the back stack has any; only an empty stack lets Back close the
        // activity.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The Back key is routed through onBackPressed and consumed; every other key keeps the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void requestStoragePermission() {
        // Runtime permissions start at API 23; below that the storage permission is granted at
        // install, so the flag is set and setup runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, permissionRequestCode);
        } else {
            ApiUrls.storagePermissionGranted = true;
            prepareFiles();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Проверка на права автоматическии: да, нет, нет права писать
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked because a single permission is requested.
            ApiUrls.storagePermissionGranted = true;
            prepareFiles();
        } else if (!ApiUrls.storagePermissionGranted) {
            // no_storage dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            // Shown only when permission was refused and had not been granted earlier; it takes
            // over the shared dialog field and cannot be closed with Back.
            View dialogLayout = inflater.inflate(R.layout.no_storage, null);

            builder.setView(dialogLayout);

            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    // Проверка файлов лаунчера
    public void prepareFiles() {
        SharedPreferences preferencesNotificationSettings = getSharedPreferences("notification_settings", Context.MODE_PRIVATE); // Настройки

        // The prompt appears when the flag is absent or 0; showNotificationPrompt stores 1 first,
        // so it is shown once unless the preference is cleared.
        if (!preferencesNotificationSettings.contains("notification") || preferencesNotificationSettings.getInt("notification", 0) == 0) {
            // Показать пользователю разрешения в настройках для вывода уведомления и отметить что показали ему это
            showNotificationPrompt();
        }

        // Create nickname.ini
        try {
            // nickname.ini is written only when absent, with three default names under [nickname];
            // an existing file is left as it is.
            File file_ini = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini");
            if (!file_ini.exists()) {
                file_ini.createNewFile();
                FileOutputStream fos_ini = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini"), false);
                String data_ini = "[nickname]" + "\n" + "name_one = Name_Surname" + "\n" + "name_two = Name_Surname" + "\n" + "name_three = Name_Surname";
                fos_ini.write(data_ini.getBytes());
                fos_ini.flush();
                fos_ini.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
        }

        File obbFile = new File(Environment.getExternalStorageDirectory() + "/Android/obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb");
        File texdbFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/texdb/gta3.img");
        // The game counts as installed when either the OBB file or texdb/gta3.img exists.
        if (obbFile.exists() || texdbFile.exists()) {
            ApiUrls.gameInstalled = true;

        } else if (!obbFile.exists() || !texdbFile.exists()) {
            ApiUrls.gameInstalled = false;
        }

        // The nickname fields get the default name each time, whatever nickname.ini holds.
        ApiUrls.nicknameOne = "Name_Surname";
        ApiUrls.nicknameTwo = "Name_Surname";
        ApiUrls.nicknameThree = "Name_Surname";
        // The fragment is chosen last, after the install flag and nicknames are set.
        runOnUiThread(this::showStartFragment);
    }

    private void showStartFragment() {
        SharedPreferences preferencesLoadApp = getSharedPreferences("load", Context.MODE_PRIVATE); // Настройки
        FragmentTransaction fTrans;
        // The load preference picks the screen: values 1 to 4 are copied into ApiUrls.downloadMode
        // and show LoadFragment, 0 or a missing key shows HomeFragment, and any other value
        // commits no fragment.
        if (preferencesLoadApp.contains("load")) {
            switch (preferencesLoadApp.getInt("load", 0)) {
                case 1:
                    ApiUrls.downloadMode = 1;
                    fTrans = getSupportFragmentManager().beginTransaction();
                    fTrans.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                case 2:
                    ApiUrls.downloadMode = 2;
                    fTrans = getSupportFragmentManager().beginTransaction();
                    fTrans.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                case 3:
                    ApiUrls.downloadMode = 3;
                    fTrans = getSupportFragmentManager().beginTransaction();
                    fTrans.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                case 4:
                    ApiUrls.downloadMode = 4;
                    fTrans = getSupportFragmentManager().beginTransaction();
                    fTrans.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                case 0:
                    fTrans = getSupportFragmentManager().beginTransaction();
                    // Only the home screen uses an open transition; the load cases replace the
                    // fragment without one.
                    fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fTrans.replace(R.id.fragment_place, new HomeFragment()).commit();
                    break;
            }
        } else {
            fTrans = getSupportFragmentManager().beginTransaction();
            fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fTrans.replace(R.id.fragment_place, new HomeFragment()).commit();
        }
    }

    // Save the nickname to SAMP settings, reset the load state and install the client APK
    public void onSampInstallDone() {
        Toast.makeText(this, "Нажмите кнопку 'Установить', далее 'Готово', для продолжения установки", Toast.LENGTH_LONG).show();
        ApiUrls.gameInstalled = true;
        try {
            // Writes the first nickname into the name key of the client section in the SAMP
            // settings.ini; an IO failure is only printed, and the install still goes on.
            Wini ini = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
            ini.put("client", "name", ApiUrls.nicknameOne);// Patch name
            ini.store();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (getApplicationContext() != null) {
            SharedPreferences preferencesLoadApp = getSharedPreferences("load", Context.MODE_PRIVATE); // Настройки
            SharedPreferences.Editor editor = preferencesLoadApp.edit();
            // Resetting load to 0 makes the next start open HomeFragment instead of a download
            // screen.
            editor.putInt("load", 0);
            editor.apply();
        }
        ((NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(1002);
        installGameApk();
    }

    // Reset the load state and install launcher.apk
    public void onLauncherInstallDone() {
        Toast.makeText(this, "Нажмите кнопку 'Установить', далее 'Готово', для продолжения установки", Toast.LENGTH_LONG).show();
        ApiUrls.gameInstalled = true;
        if (getApplicationContext() != null) {
            SharedPreferences preferencesLoadApp = getSharedPreferences("load", Context.MODE_PRIVATE); // Настройки
            SharedPreferences.Editor editor = preferencesLoadApp.edit();
            editor.putInt("load", 0);
            editor.apply();
        }
        // Unlike onSampInstallDone, this leaves the SAMP settings and the notification untouched.
        installLauncherApk();
    }

    public void setLoadVisible(boolean isVisible) {
        // INVISIBLE hides the download area but keeps its space in the layout, unlike GONE.
        FrameLayout layoutDownload = findViewById(R.id.load_fragment);
        if (isVisible) {
            layoutDownload.setVisibility(View.VISIBLE);
        } else {
            layoutDownload.setVisibility(View.INVISIBLE);
        }
    }


    public TextView fileNameView;
    public TextView fileSizeView;

    /*
        DIALOG START LAUNCHER
     */
    public void showStartDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_start, null);
        // These views are kept in fields because the download listener writes progress into them,
        // so the start dialog has to be built before any download finishes.
        fileNameView = dialogLayout.findViewById(R.id.name_dialog_file);
        fileSizeView = dialogLayout.findViewById(R.id.size_dialog_file);

        // Only the show step is posted to the UI thread; inflation happens on the calling thread.
        runOnUiThread(() -> showDialog(builder, dialogLayout));
    }

    private void showDialog(AlertDialog.Builder builder, View dialogLayout) {
        builder.setView(dialogLayout);

        // Overwrites the shared dialog field, so a later hideDialog acts on this dialog.
        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);


        dialog.setCancelable(false);
        dialog.show();
    }

    /*
        DIALOG NOTIFICATIONS
     */
    public void showNotificationPrompt() {
        // The flag is stored before the dialog appears, so the prompt counts as shown even if the
        // user never taps a button.
        SharedPreferences preferencesNotificationSettings = getSharedPreferences("notification_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencesNotificationSettings.edit();
        editor.putInt("notification", 1);
        editor.apply();

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_start_notification, null);
        // The cancel view opens the system notification settings; the next view only closes the
        // dialog.
        dialogLayout.findViewById(R.id.cancel).setOnClickListener(this::openNotificationSettings);
        dialogLayout.findViewById(R.id.next).setOnClickListener(this::dismissNotificationDialog);

        runOnUiThread(() -> showNotificationDialog(builder, dialogLayout));
    }

    private void openNotificationSettings(View view) {
        dialog.dismiss();
        ToastHelper.warning(getApplicationContext(), "Пожалуйста, активируйте все разрешения уведомлений", Toast.LENGTH_LONG).show();
        // Открыть настройки уведомлений приложения
        Intent settingsIntent = new Intent();
        // On API 26 and above the settings screen reads the package from the provider extra; older
        // versions get app_package and app_uid instead.
        settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // for Android 8 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else {
            // for older versions
            settingsIntent.putExtra("app_package", getPackageName());
            settingsIntent.putExtra("app_uid", getApplicationInfo().uid);
        }
        startActivity(settingsIntent);
    }

    private void dismissNotificationDialog(View v) {
        dialog.dismiss();
    }

    private void showNotificationDialog(AlertDialog.Builder builder, View dialogLayout) {
        builder.setView(dialogLayout);

        dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);


        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses binary units and integer division, so values are truncated: 1536 gives "1 KB" and
     * 5000000 gives "4 MB". A negative value falls to the last branch, e.g. -5 gives "-5 Bytes".
     */
    public final String formatBytes(long bytes) {
        if (bytes >= 0 && bytes < 1024) {
            return bytes + " " + "B";
        } else if (bytes >= 1024 && bytes < 1048576) {
            return (bytes / 1024) + " " + "KB";
        } else if (bytes >= 1048576 && bytes < 1073741824) {
            return (bytes / 1048576) + " " + "MB";
        } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
            return (bytes / 1073741824) + " " + "GB";
        } else if (bytes >= 1099511627776L) {
            return (bytes / 1099511627776L) + " " + "TB";
        } else {
            return bytes + " " + "Bytes";
        }
    }

    /**
     * Builds a task that saves urlFile to the exact file path saveFile, where false marks the path
     * as a file rather than a folder. Progress is reported at most 300 times, speed is
     * recalculated no more often than every 400 ms, and identity encoding asks the server not to
     * compress the body, so byte counts follow the file size. The listener ties each download back
     * into the check: completion resumes checkSampFiles, and an error ends the run.
     */
    public final BaseDownloadTask createDownloader(String urlFile, String saveFile, final String fileName) {
        return FileDownloader.getImpl()
                .create(urlFile).setPath(saveFile, false)
                .setCallbackProgressTimes(300)
                .addHeader("Accept-Encoding", "identity")
                .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Replaces the progress text before resuming the check at the entry
                        // hashIndex already points to.
                        fileNameView.setText("Проверка файлов игры...");
                        fileSizeView.setText("");
                        checkSampFiles();
                    }
                    @Override
                    public void connected(BaseDownloadTask task, String connected, boolean isResume, int current, int total) {
                        super.connected(task, connected, isResume, current, total);
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        final String errorDownload = "DOWNLAOD ERROR: " + e.toString();
                        // The check stops here: the next Play starts it again from the first file.
                        writeLog("[CheckSampFile] " + errorDownload);
                        hashIndex = 0;
                        hideDialog();
                        ToastHelper.error(getApplicationContext(), "Не удалось скачать " + fileName + ", проверьте соединение и нажмите 'Играть' ещё раз", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int sofar, int total) {
                        super.paused(task, sofar, total);
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int sofar, int total) {
                        super.pending(task, sofar, total);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int sofar, int total) {
                        super.progress(task, sofar, total);
                        // Skips callbacks with no bytes yet or an unknown total, so the text never
                        // shows a zero or negative size.
                        if (sofar <= 0 || total <= 0) {
                            return;
                        }
                        // Text updates are posted to the UI thread because the views belong to the
                        // dialog.
                        runOnUiThread(() -> {
                            fileNameView.setText("Восстановление " + fileName);
                            fileSizeView.setText(formatBytes(sofar) + " из " + formatBytes(total));
                        });
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                });
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory; a missing path is ignored and a failed delete is not reported.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                deleteRecursively(subFile);
            }
        }
        file.delete();
    }

    public void hideDialog() {
        dialog.dismiss();
    }

    public void startDownload(String url, String fileIn, String fileNameIn) {
        BaseDownloadTask downloadTask = createDownloader(url, fileIn, fileNameIn);
        // Returns as soon as the task starts; the listener, not this method, carries the check on.
        downloadTask.start();
    }

    /**
     * Streams the file into digest in 1 KB chunks, then writes each byte as two lowercase hex
     * digits. Adding 0x100 forces a leading digit that substring(1) drops, which keeps leading
     * zeros: byte 0x0A becomes 266, "10a", then "0a"; byte 0xFF (-1) becomes 511, "1ff", then
     * "ff". An MD5 digest thus gives 32 characters.
     */
    public static String computeHash(MessageDigest digest, File inp) throws IOException {
        FileInputStream fis = new FileInputStream(inp);
        byte[] array = new byte[1024];
        for (int bytes = 0; (bytes = fis.read(array)) != -1; digest.update(array, 0, bytes)) {

        }

        fis.close();
        // digest() completes the hash and resets the MessageDigest to its initial state.
        byte[] messageDigest = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (final byte b : messageDigest) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /*
        Install the game client APK
     */
    public void installGameApk() {
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk");
            Intent i;
            // From API 24 a file URI passed to another app throws, so the APK is shared through
            // FileProvider as a content URI with a read grant; the authority string must match a
            // provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Для установки на Android 24 и выше, надо расшарить URI:
                Uri downloadedApk = FileProvider.getUriForFile(this, "com.example.launcher.provider", file);
                i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                i.setData(downloadedApk);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Toast.makeText(this, "INSTALL: Not found", Toast.LENGTH_LONG).show();
                return;
            }
            // Для Android 6 и ниже:
            Uri downloadedApk = Uri.fromFile(file);
            i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(downloadedApk, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            // Any exception is shown as a toast with its text instead of leaving the activity.
            e.printStackTrace();
            Toast.makeText(this, "INSTALL: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /*
        Install Launcher
     */
    public void installLauncherApk() {
        try {
            // Same install flow as installGameApk, but for launcher.apk, which onCreate deletes at
            // each start, so this must run in the same session as that download.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk");
            Intent i;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Для установки на Android 24 и выше, надо расшарить URI:
                Uri downloadedApk = FileProvider.getUriForFile(this, "com.example.launcher.provider", file);
                i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                i.setData(downloadedApk);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);

                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Toast.makeText(this, "INSTALL: Not found", Toast.LENGTH_LONG).show();
                return;
            }
            // Для Android 6 и ниже:
            Uri downloadedApk = Uri.fromFile(file);
            i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(downloadedApk, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "INSTALL: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public final void initDownloader() {
        // Connect and read both time out after 15 s, so a stalled download reaches the listener's
        // error callback instead of waiting indefinitely.
        FileDownloadUrlConnection.Configuration connectionConfiguration = new FileDownloadUrlConnection.Configuration()
                .connectTimeout(15000)
                .readTimeout(15000);
        // Registers FileDownloader with the application and its connection settings; onCreate
        // calls this before any task is created.
        FileDownloader.setupOnApplicationOnCreate(getApplication())
                .connectionCreator(new FileDownloadUrlConnection.Creator(connectionConfiguration)).commit();
    }

}
