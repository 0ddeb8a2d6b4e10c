/*
 * Runs a staged download-and-unpack job as a WorkManager worker, picking one of five step
 * sequences by ApiUrls.downloadMode. doWork starts only step 0 of the chosen sequence. Each later
 * step is started either by the download listener's completed callback or by the unpack thread
 * after a successful extraction, and both increment the shared stage field. Progress, messages and
 * byte counts go out through setProgressAsync and are mirrored in one notification with id 1002,
 * which showNotification builds and progress updates reuse. The last step of every sequence
 * publishes an install_call flag instead of downloading, and doWork holds the worker until
 * ApiUrls.installRunning turns true, which onStopped sets.
 */
package ru.gardaro.mordorlaunchern.work;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.setup.data.ApiUrls;
import app.util.SevenZipCommands;
import ru.gardaro.mordorlaunchern.activity.MainActivity;

import androidx.core.app.NotificationCompat;

import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;


import java.text.DecimalFormat;

public class LoadWork extends Worker
{
    /**
     * Obtained lazily in showNotification. createForegroundInfo uses it without a check, so it
     * depends on startDownload and unpackArchive calling showNotification first.
     */
    public NotificationManager notificationManager = null;
    public Context context;
    public Intent notificationIntent;
    public PendingIntent contentIntent;
    /**
     * Replaced on every showNotification call. Progress updates call setProgress on whichever
     * builder the latest call left, so the bar shows under the current step's message.
     */
    public NotificationCompat.Builder notificationBuilder;


    /**
     * The stored context supplies the download directory, the notification service and the
     * activity intents.
     */
    public LoadWork(Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;

    }

    /**
     * Index of the current step in the sequence chosen by downloadMode. Each downloadX method
     * stores its argument here and the callbacks pass ++stage, so a value past a switch's last
     * case starts nothing.
     */
    public int stage = 0;
    /**
     * Id of the most recently started download. Every start and every retry overwrite it, and
     * onStopped pauses it.
     */
    public int taskId = 0;



    /**
     * Nothing starts unless ApiUrls.loadRunning is set, and in that case success is returned at
     * once. A downloadMode outside 1 to 5 starts no step but still enters the wait loop.
     */
    @NonNull
    @Override
    public Result doWork()
    {

        if(ApiUrls.loadRunning)
        {


            // Reset so that a new run begins at the first step rather than where an earlier run
            // left off.
            stage = 0;
            taskId = 0;

            // Only stage 0 is started from here; all later steps run from the listener callbacks
            // and the unpack thread.
            if(ApiUrls.downloadMode == 1){
                if (!isStopped()) downloadLiteCache(stage);
            }
            else if(ApiUrls.downloadMode == 2){
                if (!isStopped()) downloadFullCache(stage);
            }
            else if(ApiUrls.downloadMode == 3){
                if (!isStopped()) downloadUpdate(stage);
            }
            else if(ApiUrls.downloadMode == 4){
                if (!isStopped()) downloadPackage(stage);
            }
            else if(ApiUrls.downloadMode == 5){
                if (!isStopped()) downloadLauncher(stage);

            }

            // ждём, пока работа не будет остановлена
            while (!ApiUrls.installRunning)
            {

            }
        }
        // Reached when loadRunning was false, or once installRunning has become true.
        return Result.success();
    }

    /**
     * Creates a download task that saves the url to the given path and moves on to the next stage
     * when it completes. On error the task is created and started again.
     *
     * @param url
     * @param fileName
     * @param message
     * @return DownloadTask instance
     */
    public final BaseDownloadTask createDownloadTask(String url, String fileName, String message)
    {

        // Progress is reported at most 300 times per download, and speed is recomputed no more
        // often than every 400 ms, which bounds how often the notification and Data are updated.
        int callbackProgressTimes = 300;
        int minIntervalUpdateSpeed = 400;

        // The false argument to setPath makes fileName the target file path rather than a
        // directory.
        return FileDownloader.getImpl().create(url)
                .setPath(fileName, false)
                .setCallbackProgressTimes(callbackProgressTimes)
                .setMinIntervalUpdateSpeed(minIntervalUpdateSpeed)
                .setListener(new FileDownloadSampleListener()
                {
                    // Moves to the next step of the same sequence. If the worker has been stopped,
                    // the next step is not started and the chain ends here.
                    @Override
                    public void completed(BaseDownloadTask task) {

                        super.completed(task);
                        if(ApiUrls.downloadMode == 1){
                            if (!isStopped()) downloadLiteCache(++stage);
                        }
                        else if(ApiUrls.downloadMode == 2){
                            if (!isStopped()) downloadFullCache(++stage);
                        }
                        else if(ApiUrls.downloadMode == 3){
                            if (!isStopped()) downloadUpdate(++stage);
                        }
                        else if(ApiUrls.downloadMode == 4){
                            if (!isStopped()) downloadPackage(++stage);
                        }
                        else if(ApiUrls.downloadMode == 5){
                            if (!isStopped()) downloadLauncher(++stage);
                        }
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String tempPath, boolean isAcceptRange, int blockCount, int responseCode)
                    {

                        super.connected(task, tempPath, isAcceptRange, blockCount, responseCode);
                    }

                    @Override
                    public void paused(@NonNull BaseDownloadTask task, int blockIndex, int contentLength)
                    {

                        super.paused(task, blockIndex, contentLength);
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int offset, int length)
                    {

                        super.pending(task, offset, length);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
                    {

                        super.progress(task, soFarBytes, totalBytes);

                        // Both counts must be positive, because formatFileSize throws for sizes
                        // below 1 and a zero total gives no usable percentage.
                        if (soFarBytes > 0 && totalBytes > 0)
                        {
                            // The percentage is truncated to an integer: 512 of 2048 bytes gives
                            // 0.25 * 100 = 25.
                            int progress = (int) ((double) soFarBytes / totalBytes * 100);
                            setForegroundAsync(createForegroundInfo(progress));

                            // For 1572864 of 3145728 bytes, megabyte becomes "1.5 MB из 3 MB" and
                            // progress becomes 50.
                            setProgressAsync(new Data.Builder().
                                    putInt("progress", progress).
                                    putString("message", message).
                                    putString("megabyte", formatFileSize(soFarBytes) + " из " + formatFileSize(totalBytes)).
                                    build());
                        }
                    }

                    // Retries by building a fresh task for the same url, path and message and
                    // starting it. The new id replaces taskId so that onStopped pauses the retry,
                    // and each further error starts another attempt.
                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);

                        taskId = createDownloadTask(url, fileName, message).start();
                    }

                    @Override
                    public void warn(BaseDownloadTask task)
                    {

                        super.warn(task);
                    }
                });
    }

    /**
     * Sets the bar of notification 1002 to progress out of 100, using the builder that
     * showNotification prepared for the current step.
     */
    public final ForegroundInfo createForegroundInfo(int progress) {

        // The bar is determinate with a maximum of 100, matching the percentage computed in the
        // progress callback.
        notificationBuilder.setProgress(100, progress, false);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(1002, notification);

        return null;
    }
    //формируем уведомление
    public void showNotification(String message) {

        // Looked up once and then kept in the field for later calls and for createForegroundInfo.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /** Init the channel */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is absent, so later calls reuse it with the
            // settings it was first created with.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("my_package_channel_1");
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("my_package_channel_1","my_package_channel",  NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.setDescription("my_package_first_channel");
                // With vibration off and a single zero-length pattern, updates to the channel do
                // not vibrate.
                notificationChannel.enableVibration(false);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setVibrationPattern(new long[]{0});

                notificationManager.createNotificationChannel(notificationChannel);
            }


            // On O and later the builder is tied to the channel id, and the channel's high
            // importance takes the place of a per-notification priority.
            notificationBuilder = new NotificationCompat.Builder(context,"my_package_channel_1");
            // A tap opens MainActivity, which shows the download screen.
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is given because newer platform versions require a PendingIntent to
            // state its mutability.
            contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);


            NotificationCompat.Builder notificationCompatBuilder = notificationBuilder.setContentTitle("Download");
            notificationCompatBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            notificationCompatBuilder.setVibrate(new long[]{0});
            notificationCompatBuilder.setContentText(message);
            notificationCompatBuilder.setAutoCancel(true);
            notificationCompatBuilder.setContentIntent(contentIntent);
            notificationCompatBuilder.setTicker("Download");
            // Ongoing keeps the notification from being swiped away while work runs. OnlyAlertOnce
            // stops each repeated notify with the same id from alerting again.
            notificationCompatBuilder.setOngoing(true);
            notificationCompatBuilder.setOnlyAlertOnce(true);

        }else{
            // Before O there are no channels, so this builder has no channel id and priority is
            // set directly at the end of this branch.
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent,
                    0);


            NotificationCompat.Builder notificationCompatBuilder = notificationBuilder.setContentTitle("Download");
            notificationCompatBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            notificationCompatBuilder.setVibrate(new long[]{0});
            notificationCompatBuilder.setContentText(message);
            notificationCompatBuilder.setAutoCancel(true);
            notificationCompatBuilder.setContentIntent(contentIntent);
            notificationCompatBuilder.setTicker("Download");
            notificationCompatBuilder.setOngoing(true);
            notificationCompatBuilder.setOnlyAlertOnce(true);
            // This priority only has effect on pre-O versions; on newer ones the channel
            // importance decides instead.
            notificationCompatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        }

        // Id 1002 is the same one createForegroundInfo uses, so each step replaces the existing
        // notification instead of adding another.
        Notification notification = notificationBuilder.build();
        notificationManager.notify(1002, notification);
    }

    /**
     * Pauses the current download by its id and then every other download.
     */
    @Override
    public void onStopped() {
        super.onStopped();

        FileDownloader.getImpl().pause(taskId);
        FileDownloader.getImpl().pauseAll();

        // Setting installRunning releases the wait loop in doWork. Clearing loadRunning means a
        // later doWork starts nothing until the flag is set again.
        ApiUrls.installRunning = true;

        ApiUrls.loadRunning = false;

    }

    /**
     * Shows the notification and starts downloading the url to savePath.
     *
     * @param url
     * @param savePath
     * @param message
     */
    public void startDownload(String url, String savePath, String message)
    {

        // The notification is built before the task starts, so that the progress callbacks find
        // notificationBuilder and notificationManager already set.
        showNotification(message);
        if (!isStopped()) {
            // Skipped when the worker is already stopped, which leaves the notification shown but
            // starts no download.
            taskId = createDownloadTask(url, savePath, message).start();
        }

    }
    /**
     * Picks the largest unit the size reaches, scanning from TB down to B: 1536 is below M but at
     * least K, so it becomes 1.5 KB, and 5 becomes 5 B. Sizes below 1 throw. Because the last
     * divider is 1, any size of 1 or more finds a unit.
     */
    public static String formatFileSize(long size) {
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(size < 1)
            throw new IllegalArgumentException("Invalid file size: " + size);
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(size >= divider){
                result = format(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    /**
     * Formats with grouping and at most one decimal: 1572864 / M gives "1.5", and a divider of 1
     * keeps the byte count as it is. The decimal and grouping symbols follow the default locale.
     */
    public static String format(long size, long divider, String unitName){
        final double result =
                divider > 1 ? (double) size / divider : (double) size;
        return new DecimalFormat("#,##0.#").format(result) +
                " " + unitName;
    }
    /**
     * Binary multiples: M = 1048576, G = 1073741824 and T = 1099511627776, all of which fit in a
     * long.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * Steps: 0 downloads the client apk, 1 the extras archive, 2 unpacks the extras, and 3
     * publishes install_call_client. Download steps advance through the completed callback, and
     * the unpack step advances through its thread.
     */
    public final void downloadPackage(int stage)
    {

        this.stage = stage;
        switch (stage){
            case 0:
                String urlMordor = ApiUrls.urlApk;
                String fileNameMordor  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk";
                if (!isStopped()){
                    startDownload(urlMordor, fileNameMordor,"Скачивание клиента ");
                }
                break;
            case 1:
                String urlExtras = ApiUrls.urlData;
                String fileNameExtras  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                if (!isStopped()){

                    startDownload(urlExtras, fileNameExtras,"Скачивание доп.файлов ");
                }
                break;
            case 2:
                if (!isStopped()){
                    String sourcePathExtras = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                    // Extraction targets the Android directory at the root of external storage,
                    // not the app's own files directory.
                    String destinationDirectoryExtras = Environment.getExternalStorageDirectory()+"/Android/";
                    unpackArchive(sourcePathExtras, destinationDirectoryExtras, "Распаковка доп.файлов ", "samp-extras.7z");
                }
                break;
            case 3:
                // The final step does not advance any further; it publishes install_call_client =
                // 1 in the progress Data.
                if (!isStopped())setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }

    }



    /**
     * Steps: 0 downloads the client apk, 1 and 2 the two cache volumes .001 and .002, 3 the extras
     * archive, 4 and 5 unpack the cache and the extras, and 6 publishes install_call_client. All
     * downloads finish before any unpacking starts.
     */
    public final void downloadFullCache(int stage) {



        this.stage = stage;
        switch (stage){
            case 0:
                String urlMordor = ApiUrls.urlApk;
                String fileNameMordor  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk";
                if (!isStopped()){
                    startDownload(urlMordor, fileNameMordor,"Скачивание клиента ");
                }
                break;
            case 1:
                String url1 = ApiUrls.urlFullS1;
                String fileName1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.001";
                if (!isStopped())startDownload(url1, fileName1,"Скачивание кеша [1/2]");
                break;
            case 2:
                String url2 = ApiUrls.urlFullS2;
                String fileName2 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.002";
                if (!isStopped())startDownload(url2, fileName2,"Скачивание кеша [2/2]");
                break;
            case 3:
                String urlExtras = ApiUrls.urlData;
                String fileNameExtras  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                if (!isStopped()){
                    startDownload(urlExtras, fileNameExtras,"Скачивание доп.файлов ");
                }
                break;
            case 4:
                if (!isStopped()){
                    String sourcePathCache = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.001";
                    String destinationDirectoryCache = Environment.getExternalStorageDirectory()+"/Android/";
                    // Only the path of the .001 volume is passed to the extraction command.
                    unpackArchive(sourcePathCache, destinationDirectoryCache, "Распаковка кеша[1/2]", "samp-cache-full.7z.001");
                }
                break;
            case 5:
                if (!isStopped()){
                    String sourcePathExtras = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                    String destinationDirectoryExtras = Environment.getExternalStorageDirectory()+"/Android/";
                    unpackArchive(sourcePathExtras, destinationDirectoryExtras, "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                }
                break;
            case 6:
                if (!isStopped())setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;
        }

    }
    /**
     * Steps: 0 downloads the client apk, 1 the lite cache, 2 the extras archive, 3 and 4 unpack
     * the cache and the extras, and 5 publishes install_call_client.
     */
    public final void downloadLiteCache(int stage) {

        this.stage = stage;
        switch (stage){
            case 0:
                String urlMordor = ApiUrls.urlApk;
                String fileNameMordor  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk";
                if (!isStopped()){
                    startDownload(urlMordor, fileNameMordor,"Скачивание клиента ");
                }
                break;
            case 1:
                String url1 = ApiUrls.urlLite;
                String fileName1  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z";
                if (!isStopped())startDownload(url1, fileName1,"Скачивание кеша ");
                break;
            case 2:
                String urlExtras = ApiUrls.urlData;
                String fileNameExtras  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                if (!isStopped()){

                    startDownload(urlExtras, fileNameExtras,"Скачивание доп.файлов ");
                }
                break;
            case 3:
                if (!isStopped()){
                    String sourcePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z";
                    String destinationDirectory = Environment.getExternalStorageDirectory()+"/Android/";
                    unpackArchive(sourcePath, destinationDirectory, "Распаковка кеша[1/2]", "samp-cache-lite.7z");
                }
                break;
            case 4:
                if (!isStopped()){
                    String sourcePathExtras = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z";
                    String destinationDirectoryExtras = Environment.getExternalStorageDirectory()+"/Android/";
                    unpackArchive(sourcePathExtras, destinationDirectoryExtras, "Распаковка доп.файлов[2/2]", "samp-extras.7z");
                }
                break;
            case 5:
                if (!isStopped())setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;

        }


    }
    /**
     * Steps: 0 downloads the client apk, 1 the update archive, 2 unpacks it, and 3 publishes
     * install_call_client.
     */
    public final void downloadUpdate(int stage) {

        this.stage = stage;
        switch (stage){
            case 0:
                String urlMordor = ApiUrls.urlApk;
                String fileNameMordor  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk";
                if (!isStopped()){
                    startDownload(urlMordor, fileNameMordor,"Скачивание клиента ");
                }
                break;
            case 1:
                String url1 = ApiUrls.urlUpdate;
                String fileName1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z";
                if (!isStopped())startDownload(url1, fileName1,"Скачивание архива обновления ");
                break;
            case 2:
                if (!isStopped()){
                    String sourcePathExtras = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z";
                    String destinationDirectoryExtras = Environment.getExternalStorageDirectory()+"/Android/";
                    unpackArchive(sourcePathExtras, destinationDirectoryExtras, "Распаковка обновления", "new-extras.7z");
                }
                break;
            case 3:
                if (!isStopped())setProgressAsync(new Data.Builder().putInt("install_call_client", 1).build());
                break;

        }


    }
    /**
     * Steps: 0 downloads launcher.apk and 1 publishes install_call_launcher. This sequence has no
     * unpacking step.
     */
    public final void downloadLauncher(int stage) {

        this.stage = stage;
        switch (stage){
            case 0:
                String urlLauncher = ApiUrls.urlLauncher;
                String fileNameLauncher  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/launcher.apk";
                if (!isStopped())startDownload(urlLauncher, fileNameLauncher,"Скачивание лаунчера ");
                break;
            case 1:
                if (!isStopped())setProgressAsync(new Data.Builder().putInt("install_call_launcher", 1).build());

                break;
        }


    }

    /**
     * Publishes progress 0 with progress_unzip = 1 so observers can show an extraction state, then
     * rebuilds the notification under the title. The 7z command runs on a new thread, so this
     * method returns at once, and it is that thread which advances to the next step.
     */
    public final void unpackArchive(String sourcePath, String destinationDirectory, String title, String archiveName) {

        setProgressAsync(new Data.Builder().
                putInt("progress", 0).
                putString("message", title).
                putInt("progress_unzip", 1).
                build());
        showNotification(title);

        // Running the extraction here keeps it off the thread that called this method, which may
        // be a download listener callback.
        new Thread() {
            @Override
            public void run() {

                // Формируем команду распаковки архива
                String extractionCommand = SevenZipCommands.buildExtractCommand(sourcePath,destinationDirectory);

                // Выполняем команду
                // A failed unpack stops the chain here, before the next stage and the install signal.
                if (P7ZipApi.executeCommand(extractionCommand) != 0) {
                    // The message names the archive, for example "Ошибка распаковки
                    // samp-extras.7z", and stage is left unchanged, so no later step runs.
                    setProgressAsync(new Data.Builder().putInt("progress_unzip", 1).putString("message", "Ошибка распаковки " + archiveName).build());
                    return;
                }

                // This is the same dispatch as in the completed callback, but here stage is
                // incremented from this extraction thread.
                if(ApiUrls.downloadMode == 1){
                    if (!isStopped()) downloadLiteCache(++stage);
                }
                else if(ApiUrls.downloadMode == 2){
                    if (!isStopped()) downloadFullCache(++stage);
                }
                else if(ApiUrls.downloadMode == 3){
                    if (!isStopped()) downloadUpdate(++stage);
                }
                else if(ApiUrls.downloadMode == 4){
                    if (!isStopped()) downloadPackage(++stage);
                }
                else if(ApiUrls.downloadMode == 5){
                    if (!isStopped()) downloadLauncher(++stage);
                }
            }
        }.start();


    }



}
