/*
 * Runs each download mode of the load screen end to end. The select and settings screens pick a
 * mode, the load screen runs the work against the stub server, and the tests check the requested
 * paths, unpacked files, settings.ini edits, deleted archives and the final install dialog.
 * Further tests cover the low-space dialog, pausing and resuming through the stored "load"
 * preference, a broken archive, the package-added broadcast and how progress data is shown. All
 * tests share the activity, the ApiUrls statics and the stub server's request log, so each starts
 * from home() or a fresh process.
 */
package app.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.app.NotificationManager;
import android.net.Uri;
import android.view.View;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.setup.data.ApiUrls;
import ru.gardaro.mordorlaunchern.Host;
import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;
import ru.gardaro.mordorlaunchern.activity.SplashActivity;
import ru.gardaro.mordorlaunchern.receiver.InstallReceiver;
import stub.gpu.GpuRenderer;
import stub.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LoadFragmentTest {
    private static final String GAME = "Android/data/com.rockstargames.gtasa/files/";

    /** The files that the stub server served since home(); FileDownloader asks for each twice. */
    private static List<String> downloads() throws Exception {
        // distinct() folds the repeated requests for each file, so lists compare in first-request
        // order. For example, the two volumes of the full cache appear once each.
        return Host.server().requests.stream().filter(path -> path.startsWith("/files/")).distinct().collect(Collectors.toList());
    }

    private static MainActivity home() throws Exception {
        MainActivity main = Host.home(Host.server().baseUrl());
        // Clearing after startup drops the requests made while starting, so only the load's
        // downloads remain.
        Host.server().requests.clear();
        return main;
    }

    private static String read(String path) throws Exception {
        return Files.readString(new File(Environment.getExternalStorageDirectory(), path).toPath());
    }

    private static LoadFragment loadToInstallDialog(MainActivity main) {
        // Waits first for the load fragment and then for its install dialog, which the successful
        // runs here reach only after downloading and unpacking. The assert fails the test if the
        // dialog never appears.
        Host.idleUntil(() -> Host.fragment(main) instanceof LoadFragment);
        LoadFragment load = (LoadFragment) Host.fragment(main);
        assertTrue(Host.idleUntil(() -> load.dialog != null && load.dialog.isShowing()));
        return load;
    }

    @Test
    public void liteInstallDownloadsUnpacksAndInstallsTheClient() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.install).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof SelectFragment);
        // The select screen starts with full, mode 2, already chosen.
        assertEquals(2, ApiUrls.downloadMode);
        // Choosing lite and confirming the follow-up dialog starts the load in mode 1.
        main.findViewById(R.id.lite).performClick();
        main.findViewById(R.id.next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();

        LoadFragment load = loadToInstallDialog(main);

        assertEquals(1, ApiUrls.downloadMode);
        // Lite fetches the client APK, then the lite cache from the adreno folder, then the
        // extras, in that order.
        assertEquals(List.of("/files/Mordor.apk", "/files/adreno/samp-cache-lite.7z", "/files/samp-extras.7z"), downloads());
        // The texture cache is unpacked from the renderer-specific lite archive.
        assertEquals("lite texture cache (adreno) of the stub server\n", read(GAME + "texdb/gta3.img"));
        assertTrue(read(GAME + "SAMP/settings.ini").contains("fpslimit = 60"));
        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Archives and their .temp partials are deleted after unpacking, while the APK stays for
        // installing.
        for (String name : new String[]{"samp-cache-lite.7z", "samp-extras.7z", "samp-cache-lite.7z.temp", "samp-extras.7z.temp"}) {
            assertFalse(name, new File(downloads, name).exists());
        }
        assertTrue(new File(downloads, "Mordor.apk").exists());

        // The install button writes the chosen nickname into settings.ini, resets the stored load
        // step to 0 so the next start does not resume, and opens the package installer with the
        // APK's content URI.
        ApiUrls.nicknameOne = "Ivan_Petrov";
        shadowOf(main).clearNextStartedActivities();
        load.dialog.findViewById(R.id.install).performClick();
        Dialog next = load.dialog;
        assertTrue(next.isShowing());
        assertTrue(read(GAME + "SAMP/settings.ini").contains("name = Ivan_Petrov"));
        assertEquals(0, main.getSharedPreferences("load", Context.MODE_PRIVATE).getInt("load", -1));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.example.launcher.provider/downloads/Mordor.apk", install.getData().toString());

        // Cancel in the follow-up dialog opens the installer again.
        next.findViewById(R.id.cancel).performClick();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(main).getNextStartedActivity().getAction());

        // Next deletes the APK and restarts from the splash as a new task that clears the stack.
        next.findViewById(R.id.next).performClick();
        assertFalse(new File(downloads, "Mordor.apk").exists());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags());
    }

    @Test
    public void fullInstallFetchesBothVolumesAndUnpacksFromTheFirst() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.install).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof SelectFragment);
        // Pressing next without picking keeps full mode.
        main.findViewById(R.id.next).performClick();

        loadToInstallDialog(main);

        assertEquals(2, ApiUrls.downloadMode);
        // Full fetches both split volumes, .001 and .002, before the extras; the obb and texture
        // cache below come from unpacking them.
        assertEquals(List.of("/files/Mordor.apk", "/files/samp-cache-full.7z.001", "/files/samp-cache-full.7z.002", "/files/samp-extras.7z"), downloads());
        assertEquals("full cache obb of the stub server\n", read("Android/obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb"));
        assertEquals("full texture cache of the stub server\n", read(GAME + "texdb/gta3.img"));
        assertTrue(read(GAME + "SAMP/settings.ini").contains("debug_fps = false"));
    }

    @Test
    public void tooLittleSpaceShowsTheSpaceDialogInsteadOfLoading() throws Exception {
        MainActivity main = home();
        // The stub disk reports 1000 MB free, below the 5500 MB needed for full and the 2000 MB
        // needed for lite, so both attempts show the space dialog.
        Host.disk(1000);
        main.findViewById(R.id.install).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof SelectFragment);

        main.findViewById(R.id.next).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Недостаточно места", "Для установки нужно 5500 МБ свободного места, сейчас свободно 1000 МБ.", "ОК"),
                Host.texts(full.getWindow().getDecorView()));
        full.dismiss();
        main.findViewById(R.id.lite).performClick();
        main.findViewById(R.id.next).performClick();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Для установки нужно 2000 МБ свободного места, сейчас свободно 1000 МБ."));

        // Ten more idle rounds show that no load starts later and nothing is requested.
        Host.idleUntil(() -> false, 10);
        assertTrue(Host.fragment(main) instanceof SelectFragment);
        assertTrue(downloads().isEmpty());
    }

    @Test
    public void updateDeletesTheProtectionFilesAndLoadsTheUpdate() throws Exception {
        MainActivity main = home();
        // Every protection file is planted so the update run can be seen deleting all of them.
        String[] protection = {"CINFO.BIN", "gta_sa.set", "GTASAMP10.b", "gtasatelem.set", "models/MINFO.BIN"};
        for (String name : protection) {
            File file = new File(Environment.getExternalStorageDirectory(), GAME + name);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), "protect");
        }

        main.findViewById(R.id.update).performClick();
        loadToInstallDialog(main);

        assertEquals(3, ApiUrls.downloadMode);
        for (String name : protection) {
            assertFalse(name, new File(Environment.getExternalStorageDirectory(), GAME + name).exists());
        }
        // Update fetches only the client APK and the new extras archive.
        assertEquals(List.of("/files/Mordor.apk", "/files/new-extras.7z"), downloads());
        assertEquals("samp.img of the stub server\n", read(GAME + "SAMP/samp.img"));
        // The update archive is deleted once it is unpacked.
        assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "new-extras.7z").exists());
    }

    @Test
    public void settingsReloadFetchesClientAndExtrasAndIsRefusedOffline() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.settings_menu).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof SettingsFragment);
        // This button asks for confirmation first; confirming starts mode 4.
        main.findViewById(R.id.clear_file_load).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();

        loadToInstallDialog(main);

        assertEquals(4, ApiUrls.downloadMode);
        // Mode 4 fetches only the client APK and the extras, which add a debug section to
        // settings.ini.
        assertEquals(List.of("/files/Mordor.apk", "/files/samp-extras.7z"), downloads());
        assertTrue(read(GAME + "SAMP/settings.ini").contains("[debug]"));

        // In offline mode the same button is refused with a toast, and the settings screen stays.
        ApiUrls.offlineMode = 1;
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new SettingsFragment()).commitNow();
        main.findViewById(R.id.clear_file_load).performClick();
        assertEquals("Лаунчер работает в оффлайн режиме, данная функция ограничена", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.fragment(main) instanceof SettingsFragment);
    }

    @Test
    public void aNewerLauncherIsOfferedLoadedAndInstalled() throws Exception {
        // Raising the served launcher version from 16 to 17 makes the home screen offer a launcher
        // update.
        String config = Files.readString(java.nio.file.Path.of("stubs/server-data/version_2_00/info_config.json"))
                .replace("\"version_launcher\": 16", "\"version_launcher\": 17");
        UpdateServer server = Host.serverWith("version_2_00/info_config.json", config);
        try {
            // A fresh process runs the splash again, so the changed config is read.
            Host.newProcess(server.baseUrl());
            MainActivity main = Host.startToHome(GpuRenderer.fromSettings());
            HomeFragment home = (HomeFragment) Host.fragment(main);
            assertTrue(home.updateDialog.isShowing());

            home.updateDialog.findViewById(R.id.install).performClick();
            LoadFragment load = loadToInstallDialog(main);

            assertEquals(5, ApiUrls.downloadMode);
            // Mode 5 fetches launcher.apk and never the client APK.
            assertTrue(server.requests.contains("/files/launcher.apk"));
            assertFalse(server.requests.contains("/files/Mordor.apk"));
            shadowOf(main).clearNextStartedActivities();
            load.dialog.findViewById(R.id.install).performClick();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            assertEquals("content://com.example.launcher.provider/downloads/launcher.apk", install.getData().toString());
            // Installing the launcher also resets the stored load step to 0.
            assertEquals(0, main.getSharedPreferences("load", Context.MODE_PRIVATE).getInt("load", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pauseCancelsTheWorkAndGoesHomeAndAStoredLoadResumesOnTheNextStart() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.update).performClick();
        Host.idleUntil(() -> Host.fragment(main) instanceof LoadFragment);
        // Starting a load stores its mode, here 3, under "load" so that a later start can resume
        // it.
        assertEquals(3, main.getSharedPreferences("load", Context.MODE_PRIVATE).getInt("load", 0));

        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Leftover downloads are planted, a finished archive among .temp partials, to check that
        // pause removes all of them.
        String[] partial = {"samp-cache-lite.7z.temp", "samp-cache-full.7z", "samp-extras.7z.temp"};
        for (String name : partial) {
            Files.writeString(new File(downloads, name).toPath(), "part");
        }

        // Exactly one InstallReceiver is registered while a load runs.
        assertEquals(1, installReceivers());
        main.findViewById(R.id.pause).performClick();
        // Pause clears loadRunning and the notifications at once.
        assertFalse(ApiUrls.loadRunning);
        assertTrue(shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        WorkQuery cancelled = WorkQuery.Builder.fromStates(List.of(WorkInfo.State.CANCELLED)).build();
        // The work's cancellation and the return home happen later, so both are polled together.
        // The query's checked exception is rethrown unchecked because the lambda cannot throw it.
        assertTrue(Host.idleUntil(() -> {
            try {
                return WorkManager.getInstance(main).getWorkInfos(cancelled).get().size() == 1 && Host.fragment(main) instanceof HomeFragment;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        // After the pause the stored step is 0, the receiver is unregistered and the planted files
        // are gone.
        assertEquals(0, main.getSharedPreferences("load", Context.MODE_PRIVATE).getInt("load", -1));
        assertEquals(0, installReceivers());
        for (String name : partial) {
            assertFalse(name, new File(downloads, name).exists());
        }

        // With 4 stored before a new process, the start goes straight to the load screen in mode 4
        // and runs it to the install dialog.
        main.getSharedPreferences("load", Context.MODE_PRIVATE).edit().putInt("load", 4).commit();
        Host.newProcess(Host.server().baseUrl());
        MainActivity again = Host.startToHome(GpuRenderer.fromSettings());
        assertTrue(Host.fragment(again) instanceof LoadFragment);
        assertEquals(4, ApiUrls.downloadMode);
        loadToInstallDialog(again);
    }

    private static long installReceivers() {
        // Counts the receivers registered on the application that are InstallReceiver instances.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof InstallReceiver).count();
    }

    @Test
    public void aBrokenArchiveStopsTheLoadWithItsErrorAndNoInstallDialog() throws Exception {
        // Plain text is served in place of the update archive, so unpacking it must fail.
        UpdateServer server = Host.serverWith("files/new-extras.7z", "not a 7z archive");
        try {
            MainActivity main = Host.home(server.baseUrl());
            main.findViewById(R.id.update).performClick();
            Host.idleUntil(() -> Host.fragment(main) instanceof LoadFragment);
            LoadFragment load = (LoadFragment) Host.fragment(main);

            // The status line shows the unpack error with the archive's file name.
            assertTrue(Host.idleUntil(() -> "Ошибка распаковки new-extras.7z".equals(load.statusText.getText().toString())));
            // Fifty more idle rounds without an install dialog show that the load stopped at the
            // error.
            Host.idleUntil(() -> false, 50);
            assertNull(load.dialog);
            // Pausing cancels the remaining work.
            main.findViewById(R.id.pause).performClick();
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAddedPackageDeletesTheClientApkAndReopensTheLauncher() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.update).performClick();
        loadToInstallDialog(main);
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Mordor.apk");
        assertTrue(apk.exists());
        shadowOf(main).clearNextStartedActivities();

        // An added-package broadcast for the game package deletes the downloaded client APK.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.rockstargames.gtasa")));
        Host.idleUntil(() -> !apk.exists());

        assertFalse(apk.exists());
        // The start is read from the application's shadow rather than the activity's. It must
        // reopen MainActivity as a new task that clears the stack.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void theUnzipStageShowsOnlyItsMessage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.update).performClick();
        LoadFragment load = loadToInstallDialog(main);
        // Closing the dialog and reaching the private progress handler by reflection lets fixed
        // progress data be fed in.
        load.dialog.dismiss();
        java.lang.reflect.Method onWorkProgress = LoadFragment.class.getDeclaredMethod("onWorkProgress", WorkInfo.class);
        onWorkProgress.setAccessible(true);

        // A download update sets the bar to its progress value and shows the message, the percent
        // with "%" appended, and the size text.
        onWorkProgress.invoke(load, new WorkInfo(UUID.randomUUID(), WorkInfo.State.RUNNING, Data.EMPTY, List.of(),
                new Data.Builder().putInt("progress", 40).putString("message", "Скачивание клиента ").putString("megabyte", "4 KB из 10 KB").build(), 0));
        assertEquals(40f, load.progressBar.getProgress(), 0f);
        assertEquals(List.of("Скачивание клиента ", "40%", "4 KB из 10 KB"),
                List.of(load.statusText.getText().toString(), load.percentText.getText().toString(), load.megabyteText.getText().toString()));

        // The bar is made visible first so that hiding it can be observed. With progress_unzip 1
        // the bar hides and the percent and size are blanked, leaving only the message.
        load.progressBar.setVisibility(View.VISIBLE);
        onWorkProgress.invoke(load, new WorkInfo(UUID.randomUUID(), WorkInfo.State.RUNNING, Data.EMPTY, List.of(),
                new Data.Builder().putInt("progress", 0).putString("message", "Распаковка обновления").putInt("progress_unzip", 1).build(), 0));
        assertEquals(View.INVISIBLE, load.progressBar.getVisibility());
        assertEquals(List.of("Распаковка обновления", "", ""),
                List.of(load.statusText.getText().toString(), load.percentText.getText().toString(), load.megabyteText.getText().toString()));
    }
}
