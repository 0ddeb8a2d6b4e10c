/*
 * Exercises the home screen's play button, nickname dialog and menu links against a stub update
 * server, with game files written into Robolectric's external storage. The play tests lay out
 * damaged, matching and missing files plus protection files. They then check which files were
 * fetched, which were rewritten, which were deleted and whether the game's launcher activity
 * started. The nickname tests seed the recent-names ini file and the game's settings.ini, and
 * check that picks and edits reach both files and the home label. Shared ApiUrls flags such as
 * gameInstalled and offlineMode are set directly to reach the installed and offline branches.
 */
package app.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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
import stub.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Game data folder, relative to external storage. The play and nickname files are resolved
     * under it.
     */
    private static final String GAME = "Android/data/com.rockstargames.gtasa/files/";

    /**
     * Creates the parent directories so callers can write the file at once. The file itself is not
     * created here.
     */
    private static File game(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    private static void installGame() throws Exception {
        // Writing the main OBB at its expected path is how these tests make the game count as
        // installed.
        Files.writeString(game("Android/obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb").toPath(), "obb");
    }

    /** The next activity that the app started itself (the permission dialog is the system's). */
    private static Intent started(MainActivity main) {
        // Polls until an intent with an explicit component appears. The single-slot array carries
        // that intent out of the lambda.
        Intent[] next = new Intent[1];
        Host.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    @Test
    public void playRestoresWrongAndMissingFilesThenStartsTheGame() throws Exception {
        installGame();
        // The served copies in the stub data folder are the reference contents for the restored
        // files.
        Path served = Path.of("stubs/server-data/files");
        // samp.img gets wrong content, main.scm gets an exact copy and timecyc.dat is not written
        // at all. The run therefore covers a hash mismatch, a match and a missing file.
        Files.writeString(game(GAME + "SAMP/samp.img").toPath(), "a damaged samp.img");
        Files.copy(served.resolve("main.scm"), game(GAME + "data/script/main.scm").toPath());
        // These protection files must be gone after play; the asserts at the end check CINFO.BIN
        // and MINFO.BIN.
        for (String protection : new String[]{"CINFO.BIN", "gta_sa.set", "models/MINFO.BIN"}) {
            Files.writeString(game(GAME + protection).toPath(), "protect");
        }
        MainActivity main = Host.home(Host.server().baseUrl());
        // Clearing the request log after startup leaves only the requests that play makes.
        Host.server().requests.clear();

        main.findViewById(R.id.startBt).performClick();
        // The progress dialog is already showing when the click returns, before any file is
        // fetched.
        assertTrue(main.dialog.isShowing());
        Intent game = started(main);

        // The start intent names the game's main activity with the launcher category, and the
        // dialog is closed by then.
        assertEquals("com.rockstargames.gtasa/com.rockstargames.gtasa.GTASA", game.getComponent().flattenToString());
        assertTrue(game.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertFalse(main.dialog.isShowing());
        for (String name : new String[]{"SAMP/samp.img", "data/script/main.scm", "data/timecyc.dat"}) {
            // Each restored file must equal the served copy with the same base name, for example
            // data/script/main.scm against main.scm.
            assertEquals(name, Files.readString(served.resolve(new File(name).getName())), Files.readString(game(GAME + name).toPath()));
        }
        // Only the damaged and the missing file are downloaded. main.scm matched its hash and is
        // never requested.
        assertTrue(Host.server().requests.contains("/files/samp.img"));
        assertTrue(Host.server().requests.contains("/files/timecyc.dat"));
        assertFalse(Host.server().requests.contains("/files/main.scm"));
        assertFalse(game(GAME + "CINFO.BIN").exists());
        assertFalse(game(GAME + "models/MINFO.BIN").exists());
    }

    @Test
    public void aFailedRestoreClosesTheDialogAndTheNextPlayChecksFromTheFirstFile() throws Exception {
        installGame();
        // Pointing the timecyc.dat entry at a path the server does not have makes exactly that one
        // download fail.
        String list = Files.readString(Path.of("stubs/server-data/version_2_00/check_file.json")).replace("files/timecyc.dat", "files/missing.dat");
        UpdateServer server = Host.serverWith("version_2_00/check_file.json", list);
        try {
            MainActivity main = Host.home(server.baseUrl());
            shadowOf(main).clearNextStartedActivities();

            main.findViewById(R.id.startBt).performClick();
            // The dialog closing marks the end of the failed run.
            assertTrue(Host.idleUntil(() -> !main.dialog.isShowing()));

            // The toast names the failed file by the base name of its list entry and asks for
            // another press of play.
            assertEquals("Не удалось скачать timecyc.dat, проверьте соединение и нажмите 'Играть' ещё раз", ShadowToast.getTextOfLatestToast());
            // hashIndex back at 0 means the next press checks the list from its first entry, not
            // from the entry that failed.
            assertEquals(0, main.hashIndex);
            assertTrue(server.requests.contains("/files/missing.dat"));
            // No activity is started after a failed restore.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // The custom server is stopped in finally, so a failing assert does not leave it
            // running.
            server.stop();
        }
    }

    @Test
    public void playIsRefusedWithoutTheGameAndStartsAtOnceOffline() throws Exception {
        // With no OBB written, play is refused with a toast and the dialog never shows.
        MainActivity main = Host.home(Host.server().baseUrl());
        main.findViewById(R.id.startBt).performClick();
        assertEquals("Для запуска, установите игру", ShadowToast.getTextOfLatestToast());
        assertFalse(main.dialog.isShowing());

        installGame();
        // With offlineMode 1 the file check is skipped: the request log stays empty and the game
        // starts at once.
        ApiUrls.gameInstalled = true;
        ApiUrls.offlineMode = 1;
        Host.server().requests.clear();
        main.findViewById(R.id.startBt).performClick();
        assertEquals("com.rockstargames.gtasa/com.rockstargames.gtasa.GTASA", started(main).getComponent().flattenToString());
        assertTrue(Host.server().requests.isEmpty());

        // checkActivities(true) makes starting an activity that no installed package provides
        // throw. The app then reports the missing client with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.startBt).performClick();
        assertEquals("У вас не установлен сам клиент игры. Воспользуйтесь кнопкой 'Обновить клиент'", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNicknameDialogPicksAndSavesNamesInBothIniFiles() throws Exception {
        // The recent-names file lives in the app's downloads folder and holds three slots under
        // one ini section.
        File nicknames = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini");
        Files.writeString(nicknames.toPath(), "[nickname]\nname_one = Anna_A\nname_two = Boris_B\nname_three = Clara_C\n");
        MainActivity main = Host.home(Host.server().baseUrl());
        main.findViewById(R.id.edit_nick).performClick();
        // Without gameInstalled the nickname dialog is refused with a toast.
        assertEquals("Для изменения ника, установите игру", ShadowToast.getTextOfLatestToast());

        ApiUrls.gameInstalled = true;
        // The game's settings.ini supplies the current name shown in the edit field.
        Files.writeString(game(GAME + "SAMP/settings.ini").toPath(), "[client]\nname = Ivan_Petrov\n");
        main.findViewById(R.id.edit_nick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_nick);
        TextView label = main.findViewById(R.id.nicktexthome);
        assertEquals("Ivan_Petrov", edit.getText().toString());
        // The three buttons show the recent names in slot order.
        assertEquals(List.of("Anna_A", "Boris_B", "Clara_C"), buttons(dialog));

        // Picking a button copies its name into the field, the home label and settings.ini at
        // once.
        dialog.findViewById(R.id.bt2).performClick();
        assertEquals("Boris_B", edit.getText().toString());
        assertEquals("Boris_B", label.getText().toString());
        assertTrue(Files.readString(game(GAME + "SAMP/settings.ini").toPath()).contains("name = Boris_B"));

        // Confirming a new name puts it in the first slot and shifts the others down, dropping the
        // third. The buttons and nickname.ini then hold the new name, the old first and the old
        // second.
        edit.setText("Dmitry_D");
        dialog.findViewById(R.id.okey_edit).performClick();
        assertEquals(List.of("Dmitry_D", "Anna_A", "Boris_B"), buttons(dialog));
        assertEquals("Dmitry_D", label.getText().toString());
        assertTrue(Files.readString(game(GAME + "SAMP/settings.ini").toPath()).contains("name = Dmitry_D"));
        String saved = Files.readString(nicknames.toPath());
        assertTrue(saved, saved.contains("name_one = Dmitry_D") && saved.contains("name_two = Anna_A") && saved.contains("name_three = Boris_B"));

        // The save button only closes the dialog.
        dialog.findViewById(R.id.save_bt).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutTheRecentNamesFileTheNicknameDialogKeepsAndSavesTheGameName() throws Exception {
        MainActivity main = Host.home(Host.server().baseUrl());
        ApiUrls.gameInstalled = true;
        Path settings = game(GAME + "SAMP/settings.ini").toPath();
        Files.writeString(settings, "[client]\nname = Ivan_Petrov\n");
        // The recent-names file is deleted after startup, so the dialog must open and work without
        // it.
        Files.delete(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini").toPath());

        main.findViewById(R.id.edit_nick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_nick);
        // The field shows the game's name, and settings.ini keeps that name.
        assertEquals("Ivan_Petrov", edit.getText().toString());
        assertTrue(Files.readString(settings).contains("name = Ivan_Petrov"));

        edit.setText("Dmitry_D");
        // Confirming still updates the home label and settings.ini even though no recent-names
        // file exists.
        dialog.findViewById(R.id.okey_edit).performClick();
        assertEquals("Dmitry_D", ((TextView) main.findViewById(R.id.nicktexthome)).getText().toString());
        assertTrue(Files.readString(settings).contains("name = Dmitry_D"));
    }

    /**
     * Reads the button labels in the order bt1, bt2, bt3, which is the slot order.
     */
    private static List<String> buttons(Dialog dialog) {
        return List.of(((TextView) dialog.findViewById(R.id.bt1)).getText().toString(), ((TextView) dialog.findViewById(R.id.bt2)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.bt3)).getText().toString());
    }

    @Test
    public void donateAndVkOpenTheConfigsPages() throws Exception {
        MainActivity main = Host.home(Host.server().baseUrl());
        // Clearing first keeps earlier starts out. Each menu click must then start exactly one
        // ACTION_VIEW intent carrying the donate or group URL from the served config.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.donate_menu).performClick();
        Intent donate = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.vk_menu).performClick();
        Intent vk = shadowOf(main).getNextStartedActivity();

        assertEquals(List.of(Intent.ACTION_VIEW, "https://donate.example/", Intent.ACTION_VIEW, "https://vk.example/group"),
                List.of(donate.getAction(), donate.getDataString(), vk.getAction(), vk.getDataString()));
    }
}
