package ru.gardaro.mordorlaunchern;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.network.ApiServiceManager;
import app.setup.data.ApiUrls;
import ru.gardaro.mordorlaunchern.activity.MainActivity;
import ru.gardaro.mordorlaunchern.activity.SplashActivity;
import stub.gpu.GpuRenderer;
import stub.server.UpdateServer;

/**
 * Plays the device where Robolectric does less than one: a fresh app process, the GPU, the
 * storage permission dialog, the manifest's provider and services, launching the activities that
 * the app starts, and the passing of time on the main looper. Not a test subject.
 */
public final class Host {
    private static UpdateServer server;
    /** Where each screen reached is printed; none by default. */
    public static java.io.PrintStream show;

    /** The stub update server that the tests share, started on first use. */
    public static UpdateServer server() throws IOException {
        if (server == null) server = UpdateServer.fromSettings();
        return server;
    }

    /** A stub server on a copy of the default data, with one file's text replaced. */
    public static UpdateServer serverWith(String file, String text) throws IOException {
        Path source = Path.of("stubs/server-data");
        Path copy = Files.createTempDirectory("server-data");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (Files.isRegularFile(path)) {
                    Path target = copy.resolve(source.relativize(path).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target);
                }
            }
        }
        Files.writeString(copy.resolve(file), text);
        return new UpdateServer(copy, 0);
    }

    /**
     * A new app process talking to baseUrl: static state back to its start values, Retrofit on
     * the Android platform, and WorkManager's initializer run from the manifest's provider.
     */
    public static void newProcess(String baseUrl) throws Exception {
        resetStatics(ApiUrls.class);
        resetStatics(ApiServiceManager.class);
        resetStatics(Class.forName("androidx.work.impl.WorkManagerImpl"));
        resetStatics(AppInitializer.class);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ApiUrls.BASE_URL = baseUrl;
        disk(8000);
        System.setProperty("java.vm.name", "Dalvik");
        Robolectric.setupContentProvider(InitializationProvider.class, "ru.gardaro.mordorlaunchern.androidx-startup");
    }

    /** The free space of the device's storage, in MB, as StatFs reports it. */
    public static void disk(int megabytes) {
        int blocks = megabytes * (1048576 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** The fragment that the main screen shows. */
    public static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getName().equals("BASE_URL")) continue;
            field.setAccessible(true);
            Class<?> t = field.getType();
            field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
        }
    }

    /** Launches the splash on a GPU with that renderer name and grants the storage request. */
    public static SplashActivity startSplash(String renderer) {
        SplashActivity splash = launch(SplashActivity.class, null);
        splash.onSurfaceCreated(GpuRenderer.gl(renderer), null);
        answerStorage(splash, true);
        return splash;
    }

    /** Launches an activity as the system would; after MainActivity, FileDownloader's service. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof MainActivity) {
            Intent service = new Intent(activity, FileDownloadService.SharedMainProcessService.class);
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        }
        return activity;
    }

    /** Answers the activity's last permission request as the system dialog would. */
    public static void answerStorage(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    /** Lets the main looper and the app's threads run until the condition holds, 20 s at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 1000);
    }

    /** The same for the given number of 20 ms steps at most. */
    public static boolean idleUntil(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the activity to start another one, and launches that one. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        // Intents without a component (the permission dialog) are the system's, not the app's.
        if (!idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null)) return null;
        try {
            return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the splash to the home screen: the first-start button pressed, storage granted. */
    public static MainActivity startToHome(String renderer) {
        SplashActivity splash = startSplash(renderer);
        shown(splash);
        Dialog first = ShadowDialog.getLatestDialog();
        if (first != null && first.isShowing()) first.findViewById(R.id.install).performClick();
        MainActivity main = (MainActivity) follow(splash);
        answerStorage(main, true);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) != null);
        shown(main);
        return main;
    }

    /** A new process started to the home screen, its first-start notification prompt closed. */
    public static MainActivity home(String baseUrl) throws Exception {
        newProcess(baseUrl);
        MainActivity main = startToHome(GpuRenderer.fromSettings());
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        return main;
    }

    /** The texts that a view shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static void shown(Activity activity) {
        if (show != null) show.println(screen(activity));
    }

    /** What the screen shows: the activity, its fragment, and a dialog on top, with their texts. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
            if (fragment != null) out.append(" > ").append(fragment.getClass().getSimpleName()).append(' ').append(texts(fragment.getView()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) out.append(" + dialog ").append(texts(dialog.getWindow().getDecorView()));
        return out.toString();
    }
}
