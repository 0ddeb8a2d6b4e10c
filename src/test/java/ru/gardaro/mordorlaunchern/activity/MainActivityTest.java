/*
 * Exercises the home activity under Robolectric, each test from a new process set up through Host.
 * It covers the home screen's texts and notification prompt with the stub server, offline mode
 * against a closed port, and a refused storage permission. Two further tests call computeHash and
 * formatBytes directly and need no server.
 */
package ru.gardaro.mordorlaunchern.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.setup.data.ApiUrls;
import app.setup.ui.HomeFragment;
import ru.gardaro.mordorlaunchern.Host;
import ru.gardaro.mordorlaunchern.R;
import stub.gpu.GpuRenderer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolves a path under the Android folder of external storage and creates its parent folders,
     * so that files can be placed before the process starts.
     */
    private static File gameFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/" + path);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void homeShowsVersionNicknameAndOnlineAfterTheFirstStartPrompt() throws Exception {
        Files.writeString(gameFile("obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb").toPath(), "obb");
        Files.writeString(gameFile("data/com.rockstargames.gtasa/files/SAMP/settings.ini").toPath(), "[client]\nname = Ivan_Petrov\n");
        Host.newProcess(Host.server().baseUrl());

        MainActivity main = Host.startToHome(GpuRenderer.fromSettings());

        assertTrue(ApiUrls.gameInstalled);
        File nicknames = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini");
        // The nickname file in the app's downloads folder holds three Name_Surname entries, while
        // the screen shows the name from settings.ini.
        assertEquals("[nickname]\nname_one = Name_Surname\nname_two = Name_Surname\nname_three = Name_Surname", Files.readString(nicknames.toPath()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        // Host.texts lists the visible texts depth first, so this pins both what the home fragment
        // shows and in which order; the online figures come from the server's online list.
        assertEquals(List.of("SAMPLE 2.00", "Ivan_Petrov", "Сменить ник", "Онлайн: 15 / 600", "Онлайн: 7 / 200", "23 / 850", "Установить", "Обновить", "Играть"),
                Host.texts(main.findViewById(R.id.fragment_place)));

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Cancel on the first prompt opens the app's notification settings, while next on a second
        // prompt starts nothing.
        prompt.findViewById(R.id.cancel).performClick();
        assertFalse(prompt.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        shadowOf(main).clearNextStartedActivities();
        main.showNotificationPrompt();
        // The new prompt may appear only after the looper runs, so the test waits until the latest
        // dialog differs from the first.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != prompt);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.next).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withTheServerUnreachableTheLauncherRunsOfflineAndRefusesInstallAndUpdate() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at once leaves it with no
        // listener, so every request fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Host.newProcess("http://127.0.0.1:" + closedPort + "/");

        MainActivity main = Host.startToHome(GpuRenderer.fromSettings());

        assertEquals(1, ApiUrls.offlineMode);
        assertTrue(ShadowToast.showedToast("Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме"));
        assertFalse(ApiUrls.gameInstalled);
        assertTrue(Host.texts(main.findViewById(R.id.fragment_place)).contains("Name_Surname"));
        // Both buttons must be refused with the same toast and must leave the home fragment in
        // place; the toast is reset so that each check sees only its own click.
        for (int button : new int[]{R.id.install, R.id.update}) {
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals("Лаунчер работает в оффлайн режиме, данная функция ограничена", ShadowToast.getTextOfLatestToast());
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        }
    }

    @Test
    public void refusedStorageShowsTheNoStorageDialogAndNoScreen() throws Exception {
        Host.newProcess(Host.server().baseUrl());
        MainActivity main = Host.launch(MainActivity.class, null);

        Host.answerStorage(main, false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("Разрешите лаунчеру доступ к памяти в настройках телефона"), Host.texts(dialog.getWindow().getDecorView()));
        // No condition is awaited: twenty steps of 10 ms looper time plus a 10 ms sleep let about
        // 400 ms pass, showing that neither a fragment nor the nickname file appears later.
        Host.idleUntil(() -> false, 20);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place));
        assertFalse(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini").exists());
    }

    @Test
    public void fileHashesAreZeroPaddedLowercaseMd5() throws Exception {
        File file = File.createTempFile("hash", ".txt");
        Files.writeString(file.toPath(), "jk8ssl");
        // The expected digest starts with zeros, so this checks that the hex form keeps them as 32
        // lowercase characters.
        assertEquals("0000000018e6137ac2caab16074784a6", MainActivity.computeHash(MessageDigest.getInstance("MD5"), file));
    }

    @Test
    public void byteSizesTakeTheirWholeUnit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        // 2047 bytes is 1.999 KB yet shows as 1 KB, so the value is cut to a whole unit rather
        // than rounded; a negative size falls through to the Bytes form.
        assertEquals(List.of("1023 B", "1 KB", "5 MB", "3 GB", "2 TB", "-1 Bytes"),
                List.of(main.formatBytes(1023), main.formatBytes(2047), main.formatBytes(5L << 20), main.formatBytes(3L << 30),
                        main.formatBytes(2L << 40), main.formatBytes(-1)));
    }
}
