package ru.gardaro.mordorlaunchern;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.gardaro.mordorlaunchern.activity.MainActivity;
import stub.gpu.GpuRenderer;
import stub.server.UpdateServer;

/**
 * The README's start: runs the app on Robolectric against the stub update server, from the splash
 * to the home screen, and prints each screen it reaches. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        UpdateServer server = UpdateServer.fromSettings();
        System.out.println("Update server (stand-in): " + server.baseUrl());
        try {
            Host.show = System.out;
            Host.newProcess(server.baseUrl());
            MainActivity main = Host.startToHome(GpuRenderer.fromSettings());
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt != null && prompt.isShowing()) {
                prompt.findViewById(R.id.next).performClick();
                System.out.println(Host.screen(main));
            }
        } finally {
            Host.show = null;
            server.stop();
        }
    }
}
