/*
 * Drives the launcher's settings screen under Robolectric, starting from a home screen reached
 * through Host with the game's obb and a chosen settings.ini already on external storage. Each
 * test goes through settings(), which writes those files before the process starts so that the
 * screen reads them. The tests then click views and check both what the FPS buttons and the debug
 * toggle show and what settings.ini holds afterwards. Further tests cover the version switch
 * dialog, removing the game, the notification settings intent and going back home.
 */
package app.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.setup.data.ApiUrls;
import ru.gardaro.mordorlaunchern.Host;
import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Path of the game's data folder under external storage; settingsIni() and the removal checks
     * both build on it.
     */
    private static final String GAME = "Android/data/com.rockstargames.gtasa/";
    /**
     * The five FPS buttons in the order that highlighted() reports by index; the tests pair index
     * 0 to 4 with fpslimit 25, 30, 40, 50 and 60.
     */
    private static final int[] FPS = {R.id.one_fps, R.id.two_fps, R.id.three_fps, R.id.chetire_fps, R.id.piyat_fps};

    /**
     * Resolves the path against Robolectric's external storage and creates its parent folders, so
     * that a following Files.writeString does not fail on a missing folder.
     */
    private static File file(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    private static File settingsIni() {
        return file(GAME + "files/SAMP/settings.ini");
    }

    /** The home screen with the game installed (its obb there) and settings.ini as given. */
    private static MainActivity settings(String ini) throws Exception {
        // Written before Host.home so that the new process finds the game; the first test relies
        // on the settings clicks working until it sets ApiUrls.gameInstalled to false.
        Files.writeString(file("Android/obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb").toPath(), "obb");
        Files.writeString(settingsIni().toPath(), ini);
        MainActivity main = Host.home(Host.server().baseUrl());
        main.findViewById(R.id.settings_menu).performClick();
        // The fragment swap after the click is asynchronous, so the looper runs until the settings
        // fragment is in place.
        Host.idleUntil(() -> Host.fragment(main) instanceof SettingsFragment);
        return main;
    }

    /**
     * Gives the drawable resource id that Robolectric's shadow recorded when the view's background
     * was inflated, so it can be compared against R.drawable constants.
     */
    private static int background(MainActivity main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Which of the five FPS buttons shows as chosen, by drawable and text colour. */
    private static List<Integer> highlighted(MainActivity main) {
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; i < FPS.length; i++) {
            // A button counts as chosen only with both the yes_fps_bt background and white text; a
            // button with just one of them is not reported.
            if (background(main, FPS[i]) == R.drawable.yes_fps_bt && ((Button) main.findViewById(FPS[i])).getCurrentTextColor() == Color.WHITE) {
                chosen.add(i);
            }
        }
        return chosen;
    }

    @Test
    public void fpsButtonsAndTheDebugToggleShowAndWriteSettingsIni() throws Exception {
        MainActivity main = settings("[client]\nname = Name_Surname\nfpslimit = 40\n\n[debug]\ndebug_fps = true\n");
        // fpslimit = 40 is the third value, so only index 2 shows as chosen, and debug_fps = true
        // shows the on_galka drawable.
        assertEquals(List.of(2), highlighted(main));
        assertEquals(R.drawable.on_galka, background(main, R.id.fps_status));

        main.findViewById(R.id.piyat_fps).performClick();
        assertEquals(List.of(4), highlighted(main));
        // Clicking index 4 writes 60 to settings.ini and moves the highlight, leaving no other
        // button chosen.
        assertTrue(Files.readString(settingsIni().toPath()).contains("fpslimit = 60"));

        main.findViewById(R.id.fps_status).performClick();
        assertEquals(R.drawable.off_galka, background(main, R.id.fps_status));
        assertTrue(Files.readString(settingsIni().toPath()).contains("debug_fps = false"));
        main.findViewById(R.id.fps_status).performClick();
        assertTrue(Files.readString(settingsIni().toPath()).contains("debug_fps = true"));

        // With the game counted as not installed, both clicks must only show the toast: the
        // highlight stays on index 4 and the file keeps 60 and true.
        ApiUrls.gameInstalled = false;
        main.findViewById(R.id.one_fps).performClick();
        main.findViewById(R.id.fps_status).performClick();
        assertEquals("Для изменения настроек, установите игру", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(4), highlighted(main));
        assertTrue(Files.readString(settingsIni().toPath()).contains("fpslimit = 60"));
        assertTrue(Files.readString(settingsIni().toPath()).contains("debug_fps = true"));
    }

    @Test
    public void eachStoredFpsHighlightsItsButtonAndOthersNone() throws Exception {
        MainActivity main = settings("[client]\nfpslimit = 25\n[debug]\ndebug_fps = false\n");
        // 45 matches none of the five button values, so the sixth pass expects no button at all.
        int[] values = {25, 30, 40, 50, 60, 45};
        for (int i = 0; i < values.length; i++) {
            Files.writeString(settingsIni().toPath(), "[client]\nfpslimit = " + values[i] + "\n[debug]\ndebug_fps = false\n");
            // A new fragment is put in with commitNow so that it reads the file just written
            // before the assertion runs.
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, new SettingsFragment()).commitNow();
            assertEquals("fpslimit " + values[i], i < 5 ? List.of(i) : List.of(), highlighted(main));
        }
    }

    @Test
    public void aVersionSwitchStoresTheVersionRemovesTheGameAndFinishes() throws Exception {
        MainActivity main = settings("[client]\nfpslimit = 30\n");
        main.getSharedPreferences("versions", Context.MODE_PRIVATE).edit().putInt("versions", 2).commit();

        main.findViewById(R.id.one_version).performClick();
        assertEquals("После удаления, не забудьте установить игру", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and changes nothing: the version stays 2, settings.ini stays
        // and the activity keeps running.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, main.getSharedPreferences("versions", Context.MODE_PRIVATE).getInt("versions", 0));
        assertTrue(settingsIni().exists());
        assertFalse(main.isFinishing());

        // Earlier started intents are dropped so that the next one read is the uninstall request
        // that confirming the switch starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.one_version).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();

        // Confirming stores version 1 in both the preferences and ApiUrls.configVersion, deletes
        // the game's data and obb folders, asks to uninstall its package and finishes the
        // activity.
        assertEquals(1, main.getSharedPreferences("versions", Context.MODE_PRIVATE).getInt("versions", 0));
        assertEquals(1, ApiUrls.configVersion);
        assertFalse(new File(Environment.getExternalStorageDirectory(), GAME).exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.rockstargames.gtasa").exists());
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.rockstargames.gtasa", uninstall.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteGameNotificationsAndBack() throws Exception {
        MainActivity main = settings("[client]\nfpslimit = 30\n");
        // Drops the intents started on the way home, so each getNextStartedActivity below returns
        // the one that the latest click started.
        shadowOf(main).clearNextStartedActivities();

        // Removing the game clears ApiUrls.gameInstalled and the data folder, and starts the
        // uninstall intent.
        main.findViewById(R.id.delete_game).performClick();
        assertFalse(ApiUrls.gameInstalled);
        assertFalse(new File(Environment.getExternalStorageDirectory(), GAME).exists());
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.rockstargames.gtasa", uninstall.getDataString());

        main.findViewById(R.id.call_notif).performClick();
        Intent notifications = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(main.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        main.findViewById(R.id.back).performClick();
        // Going back is asynchronous like the way in, so the looper runs until the home fragment
        // replaces the settings.
        Host.idleUntil(() -> Host.fragment(main) instanceof HomeFragment);
        assertTrue(Host.fragment(main) instanceof HomeFragment);
    }
}
