/*
 * Robolectric tests for LoadWork's download progress reporting, its file-size formatting and the
 * 7z extract command it relies on. The first test builds WorkerParameters whose progress updater
 * captures the reported Data, then drives the download listener's progress callback directly. It
 * checks both that Data and the notification posted under id 1002.
 */
package ru.gardaro.mordorlaunchern.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.SevenZipCommands;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadWorkTest {

    /**
     * Returns an already-completed future, so each updater call succeeds at once.
     */
    private static ListenableFuture<Void> done() {
        SettableFuture<Void> future = SettableFuture.create();
        future.set(null);
        return future;
    }

    @Test
    public void aDownloadReportsWholePercentsAndBothSizes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Data[] reported = new Data[1];
        // Both executors run tasks on the calling thread, so the progress lambda has filled
        // reported[0] by the time the listener call returns.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, new WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(),
                (c, id, data) -> {
                    reported[0] = data;
                    return done();
                },
                (c, id, info) -> done());
        FileDownloader.setup(context);
        LoadWork work = new LoadWork(context, params);
        work.showNotification("Скачивание клиента ");
        BaseDownloadTask task = work.createDownloadTask("http://127.0.0.1/files/Mordor.apk", "/tmp/Mordor.apk", "Скачивание клиента ");
        FileDownloadListener listener = task.getListener();

        // getMethod finds only public methods, so the listener's class must expose progress
        // publicly for this call to work.
        listener.getClass().getMethod("progress", BaseDownloadTask.class, int.class, int.class).invoke(listener, task, 1000, 3000);

        // 1000 of 3000 bytes is 33.33 percent, truncated to the whole number 33.
        assertEquals(33, reported[0].getInt("progress", -1));
        assertEquals("Скачивание клиента ", reported[0].getString("message"));
        // 1000 is below 1024, so it stays in bytes with a grouping comma; 3000 / 1024 = 2.93,
        // shown with one decimal as 2.9 KB.
        assertEquals("1,000 B из 2.9 KB", reported[0].getString("megabyte"));
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1002);
        assertEquals(33, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void fileSizesTakeTheLargestWholeUnitAndAnEmptySizeIsRefused() {
        assertEquals("1 B", LoadWork.formatFileSize(1));
        assertEquals("1.5 KB", LoadWork.formatFileSize(1536));
        assertEquals("2 MB", LoadWork.formatFileSize(2L * 1024 * 1024));
        // 1395864372 / 1024³ is about 1.30, so it is shown as 1.3 GB.
        assertEquals("1.3 GB", LoadWork.formatFileSize(1395864372L));
        assertEquals("3 TB", LoadWork.formatFileSize(3L << 40));
        assertThrows(IllegalArgumentException.class, () -> LoadWork.formatFileSize(0));
    }

    @Test
    public void theExtractCommandQuotesBothPathsAndOverwrites() {
        // Each path is single-quoted so that a space inside it stays within one argument, and -aoa
        // overwrites existing files without asking.
        assertEquals("7z x '/sdcard/Download/samp-extras.7z' '-o/sdcard/Android/' -aoa",
                SevenZipCommands.buildExtractCommand("/sdcard/Download/samp-extras.7z", "/sdcard/Android/"));
    }
}
