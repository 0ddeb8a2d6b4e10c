/*
 * Runs the splash activity under Robolectric through Host, each test in a new process. The server
 * is either the shared one or one built by serverWith with a single file changed. The tests check
 * which files the splash requests and in what order, what it stores in ApiUrls, how the GPU
 * renderer picks the lite cache, and when it falls back to offline mode. storeVersion puts a
 * config version in the preferences before the start, so the splash goes on without the
 * first-start dialog.
 */
package ru.gardaro.mordorlaunchern.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.setup.data.ApiUrls;
import ru.gardaro.mordorlaunchern.Host;
import ru.gardaro.mordorlaunchern.R;
import stub.gpu.GpuRenderer;
import stub.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Written with commit so that the value is on disk before the splash reads it.
     */
    private static void storeVersion(int version) {
        RuntimeEnvironment.getApplication().getSharedPreferences("versions", Context.MODE_PRIVATE).edit().putInt("versions", version).commit();
    }

    @Test
    public void firstStartAsksThenSyncsConfigFilesAndOnlineAndOpensHome() throws Exception {
        UpdateServer server = Host.server();
        Host.newProcess(server.baseUrl());
        // Clears the requests that earlier tests logged on the shared server, so the list holds
        // only this test's calls.
        server.requests.clear();

        SplashActivity splash = Host.startSplash("Adreno (TM) 640");
        // The renderer name is stored lowercase with its spaces removed: Adreno (TM) 640 becomes
        // adreno(tm)640.
        assertEquals("adreno(tm)640", ApiUrls.gpuRenderer);
        assertEquals(2, splash.getSharedPreferences("versions", Context.MODE_PRIVATE).getInt("versions", 0));
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Nothing is requested until install is pressed in the first-start dialog, though version
        // 2 is already stored.
        assertTrue(server.requests.isEmpty());

        first.findViewById(R.id.install).performClick();
        MainActivity main = (MainActivity) Host.follow(splash);

        assertNotNull(main);
        assertTrue(splash.isFinishing());
        // After install, the config, the file list and the online list are fetched in that order,
        // from the version 2 folder.
        assertEquals(Arrays.asList("/version_2_00/info_config.json", "/version_2_00/check_file.json", "/monitoring/online.json"), server.requests);
        String base = server.baseUrl();
        assertEquals(base + "files/Mordor.apk", ApiUrls.urlApk);
        assertEquals(base + "files/samp-extras.7z", ApiUrls.urlData);
        assertEquals(base + "files/adreno/samp-cache-lite.7z", ApiUrls.urlLite);
        assertEquals(base + "files/samp-cache-full.7z.002", ApiUrls.urlFullS2);
        assertEquals("https://vk.example/support", ApiUrls.vkTechnicalUrl);
        assertEquals(16, ApiUrls.versionLauncher);
        assertEquals(3, ApiUrls.fileCount);
        // The three file entries become parallel arrays of names, paths and links, with fileCount
        // as their length.
        assertArrayEquals(new String[]{"samp.img", "main.scm", "timecyc.dat"}, ApiUrls.fileNames);
        assertEquals("data/com.rockstargames.gtasa/files/data/script/main.scm", ApiUrls.filePaths[1]);
        assertEquals(base + "files/samp.img", ApiUrls.fileUrls[0]);
        assertEquals(15, ApiUrls.roleplayMin);
        assertEquals(600, ApiUrls.roleplayMax);
        assertEquals(7, ApiUrls.funMin);
        assertEquals(200, ApiUrls.funMax);
        assertEquals(23, ApiUrls.totalMin);
        assertEquals(850, ApiUrls.totalMax);
    }

    @Test
    public void aStoredVersionOneTakesTheVersionOneServicesWithoutTheDialog() throws Exception {
        UpdateServer server = Host.server();
        Host.newProcess(server.baseUrl());
        storeVersion(1);
        server.requests.clear();

        MainActivity main = Host.startToHome("Mali-G76 MC4");

        // Stored version 1 switches the request folder to version_1_08 and the home version text
        // to 1.08.
        assertEquals(Arrays.asList("/version_1_08/info_config.json", "/version_1_08/check_file.json", "/monitoring/online.json"), server.requests);
        assertEquals("SAMPLE 1.08", ((TextView) main.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void theLiteCacheFollowsTheGpu() throws Exception {
        UpdateServer server = Host.server();
        String base = server.baseUrl() + "files/";
        // Adreno and NVIDIA share the adreno cache, Mali and PowerVR have their own, and a
        // renderer of no listed family gets the lite folder.
        String[][] cases = {
                {"Adreno (TM) 640", "adreno/"}, {"NVIDIA Tegra X1", "adreno/"}, {"Mali-G76 MC4", "mali/"},
                {"PowerVR Rogue GE8320", "powervr/"}, {"llvmpipe", "lite/"}};
        for (String[] gpu : cases) {
            // Each case gets a new process and a stored version 2, so the splash goes straight on
            // and urlLite is set afresh.
            Host.newProcess(server.baseUrl());
            storeVersion(2);
            assertNotNull(Host.follow(Host.startSplash(gpu[0])));
            assertEquals(gpu[0], base + gpu[1] + "samp-cache-lite.7z", ApiUrls.urlLite);
        }
        // Toasts are not reset inside the loop, so this only shows that one of the five cases
        // raised the toast.
        assertTrue(ShadowToast.showedToast("Ошибка считывания видеочипа устройства(Качаю дефолт кэш)"));
    }

    @Test
    public void onlineSumsAreTakenByTagAndStartAfreshOnEachPass() throws Exception {
        Host.newProcess(Host.server().baseUrl());
        storeVersion(2);
        SplashActivity splash = Host.startSplash(GpuRenderer.fromSettings());
        assertNotNull(Host.follow(splash));

        // A second pass over the online list on the same splash; follow waits for the home screen
        // that it starts again.
        splash.loadOnlineList();
        assertNotNull(Host.follow(splash));

        assertArrayEquals(new String[]{"roleplay", "roleplay", "fun", ""}, ApiUrls.onlineTags);
        // The sums equal those of a single pass, so each pass starts them from zero instead of
        // adding to the last one; the last tag is empty.
        assertEquals(List.of(15, 600, 7, 200, 23, 850),
                List.of(ApiUrls.roleplayMin, ApiUrls.roleplayMax, ApiUrls.funMin, ApiUrls.funMax, ApiUrls.totalMin, ApiUrls.totalMax));
    }

    @Test
    public void aConfigWithoutLauncherVersionOrABrokenOneGoesOffline() throws Exception {
        // Removes the version_launcher entry together with its leading comma, keeping the rest
        // valid JSON; the second case is JSON cut off after its first key.
        String withoutVersion = new String(java.nio.file.Files.readAllBytes(java.nio.file.Path.of("stubs/server-data/version_2_00/info_config.json")))
                .replaceAll(",\\s*\"version_launcher\": 16", "");
        for (String config : new String[]{withoutVersion, "{\"donate_url\": "}) {
            UpdateServer server = Host.serverWith("version_2_00/info_config.json", config);
            try {
                Host.newProcess(server.baseUrl());
                storeVersion(2);
                ShadowToast.reset();
                SplashActivity splash = Host.startSplash(GpuRenderer.fromSettings());
                Activity next = Host.follow(splash);

                assertTrue(next instanceof MainActivity);
                assertEquals(1, ApiUrls.offlineMode);
                assertTrue(ShadowToast.showedToast("Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме"));
                // A rejected config stops the sync before the file list is fetched, while the
                // splash still goes on to the home activity.
                assertFalse(server.requests.contains("/version_2_00/check_file.json"));
            } finally {
                server.stop();
            }
        }
    }

    @Test
    public void aFileListOrOnlineListThatCannotBeReadGoesOffline() throws Exception {
        String[][] cases = {
                {"1", "version_1_08/check_file.json", "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме"},
                {"2", "version_2_00/check_file.json", "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме"},
                {"2", "monitoring/online.json", "Внутренняя ошибка загрузки онлайна"}};
        for (String[] broken : cases) {
            // Each case cuts one file off inside its array so that it cannot be parsed; a broken
            // online list raises its own toast, different from the other two cases.
            UpdateServer server = Host.serverWith(broken[1], "{\"files\": [");
            try {
                Host.newProcess(server.baseUrl());
                storeVersion(Integer.parseInt(broken[0]));
                ShadowToast.reset();

                Activity next = Host.follow(Host.startSplash(GpuRenderer.fromSettings()));

                assertTrue(broken[1], next instanceof MainActivity);
                assertEquals(1, ApiUrls.offlineMode);
                assertTrue(ShadowToast.showedToast(broken[2]));
            } finally {
                server.stop();
            }
        }
    }

    @Test
    public void belowApi23TheGlThreadLeavesTheFirstStartDialogToTheUiThread() throws Exception {
        Host.newProcess(Host.server().baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test, so it is put back in finally whatever
        // happens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            Throwable[] failure = new Throwable[1];
            // onSurfaceCreated is called from a thread other than the main one, as a GL thread
            // would call it, and any throwable is kept to be checked after join.
            Thread gl = new Thread(() -> {
                try {
                    splash.onSurfaceCreated(GpuRenderer.gl("Adreno (TM) 640"), null);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            gl.start();
            gl.join();

            assertNull(failure[0]);
            // The dialog is awaited on the main looper after the GL thread has ended without
            // error; below API 23 the config version becomes 1.
            assertTrue(Host.idleUntil(() -> splash.dialog != null && splash.dialog.isShowing()));
            assertEquals(1, ApiUrls.configVersion);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void refusedStorageShowsTheNoStorageDialogAndGoesNoFurther() throws Exception {
        UpdateServer server = Host.server();
        Host.newProcess(server.baseUrl());
        server.requests.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The GPU is reported but storage is then refused, so the test checks that the splash
        // stops there.
        splash.onSurfaceCreated(GpuRenderer.gl("Adreno (TM) 640"), null);

        Host.answerStorage(splash, false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("[Разрешите лаунчеру доступ к памяти в настройках телефона]", Host.texts(dialog.getWindow().getDecorView()).toString());
        // Fifty steps, about a second, pass with nothing awaited, so that any late request or
        // stored version would show.
        Host.idleUntil(() -> false, 50);
        assertTrue(server.requests.isEmpty());
        assertFalse(splash.getSharedPreferences("versions", Context.MODE_PRIVATE).contains("versions"));
        // Any started intent must have no component, so only the system's permission request may
        // appear and never an app activity.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
