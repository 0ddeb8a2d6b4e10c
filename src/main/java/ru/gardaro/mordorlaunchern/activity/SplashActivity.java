/*
 * Runs the launcher's start-up sequence and then hands over to MainActivity. onCreate adds a
 * hidden 1x1 GL surface, and when its surface is created the GPU renderer name is read and storage
 * permission is requested. Once storage is available, loadVersionAndStart picks config version 1
 * or 2, saved in preferences on first start. loadConfigByVersion then chains config, file list and
 * online list loads: the config and file list run as blocking calls on worker threads, the online
 * list as an enqueued call. Each step writes into static ApiUrls fields that MainActivity reads,
 * and failures switch to offline mode and open MainActivity early.
 */
package ru.gardaro.mordorlaunchern.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.setup.data.ApiUrls;
import app.network.ApiServiceManager;

import common.ui.toast.ToastHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.network.models.ConfigModel;
import ru.gardaro.mordorlaunchern.network.models.ConfigModelTwo;
import ru.gardaro.mordorlaunchern.network.models.FileGame;
import ru.gardaro.mordorlaunchern.network.models.FileGameTwo;
import ru.gardaro.mordorlaunchern.network.models.FileModel;
import ru.gardaro.mordorlaunchern.network.models.FileModelTwo;
import ru.gardaro.mordorlaunchern.network.models.OnlineModel;

public class SplashActivity extends AppCompatActivity implements GLSurfaceView.Renderer {

    /**
     * Set in onCreate and used by every load method, so no load may start before onCreate has run.
     */
    public ApiServiceManager api;
    /**
     * Holds whichever dialog is showing, either the first-start notice or the no-storage notice,
     * so that onDestroy can dismiss it.
     */
    public AlertDialog dialog = null;

    static {
        // Runs once when the class loads, before onCreate can call the native method declared
        // below.
        System.loadLibrary("UnZipFile");
    }

    /**
     * Implemented in the native library loaded above; onCreate stores its result in
     * ApiUrls.unzipValue.
     */
    public native String unzip_G();


    /**
     * Fetches the version 1 config and copies every URL into ApiUrls, then starts
     * loadFileListVersion1. It needs ApiUrls.gpuRenderer, which onSurfaceCreated sets before any
     * load can begin.
     */
    public void loadConfigVersion1(){
        // execute() blocks until the server answers, so the request runs on its own thread rather
        // than the UI thread.
        Thread loadThread = new Thread(){
            @Override
            public void run() {
                try {
                    ConfigModel configModel = api.getConfigApiService().getConfig().execute().body();
                    // A null body restarts the whole sequence through loadConfigByVersion instead
                    // of failing.
                    if (configModel == null) {loadConfigByVersion(); return;}
                    ApiUrls.donateUrl = configModel.getDonateUrl();
                    ApiUrls.vkUrl = configModel.getVkUrl();
                    ApiUrls.vkTechnicalUrl = configModel.getVkTechnicalUrl();
                    ApiUrls.urlApk = configModel.getUrlApk();
                    ApiUrls.urlLauncher = configModel.getUrlLauncher();
                    ApiUrls.urlFull = configModel.getUrlFull();
                    ApiUrls.urlFullS1 = configModel.getUrlFullS1();
                    ApiUrls.urlFullS2 = configModel.getUrlFullS2();
                    // pick the lite cache matching the detected GPU
                    if (ApiUrls.gpuRenderer.contains("adreno") || ApiUrls.gpuRenderer.contains("tegra")) {
                        ApiUrls.urlLite = configModel.getUrlLiteAdreno();
                    } else if (ApiUrls.gpuRenderer.contains("mali")) {
                        ApiUrls.urlLite = configModel.getUrlLiteMali();
                    } else if (ApiUrls.gpuRenderer.contains("powervr")) {
                        ApiUrls.urlLite = configModel.getUrlLitePowerVr();
                    } else {
                        // Inside the anonymous Thread, this refers to the Thread, so the toast
                        // helpers are declared on it; runOnUiThread moves the toast onto the UI
                        // thread.
                        runOnUiThread(this::showVideoDriverError);
                        ApiUrls.urlLite = configModel.getUrlLite();
                    }
                    ApiUrls.urlData = configModel.getUrlData();
                    ApiUrls.urlUpdate = configModel.getUrlUpdate();
                    ApiUrls.urlMonitoring = configModel.getUrlMonitoring();
                    ApiUrls.urlCheckFile = configModel.getUrlCheckFile();
                    ApiUrls.versionLauncher = configModel.getVersionLauncher();
                    loadFileListVersion1();
                } catch (Exception e) {
                    e.printStackTrace();
                    writeLog("[Splash] Ловлю исключение Exception: " + e.toString());
                    // offlineMode = 1 tells MainActivity that the URL fields may still be unset.
                    ApiUrls.offlineMode = 1;
                    runOnUiThread(this::showNoConnectionWarning);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }

            private void showVideoDriverError(){
                ToastHelper.error(getApplicationContext(), "Ошибка считывания видеочипа устройства(Качаю дефолт кэш)", Toast.LENGTH_LONG).show();
            }

            private void showNoConnectionWarning(){
                ToastHelper.warning(getApplicationContext(), "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", Toast.LENGTH_LONG).show();
            }
        };
        loadThread.start();
    }

    /**
     * Mirrors loadConfigVersion1 with the version 2 service and model, and continues with
     * loadFileListVersion2.
     */
    public void loadConfigVersion2(){
        Thread loadThread = new Thread(){
            @Override
            public void run() {
                try {
                    ConfigModelTwo configModel = api.getConfigApiServiceTwo().getConfig().execute().body();
                    // A null body repeats only this version 2 request, not the whole sequence as
                    // version 1 does.
                    if (configModel == null) {loadConfigVersion2(); return;}
                    ApiUrls.donateUrl = configModel.getDonateUrl();
                    ApiUrls.vkUrl = configModel.getVkUrl();
                    ApiUrls.vkTechnicalUrl = configModel.getVkTechnicalUrl();
                    ApiUrls.urlApk = configModel.getUrlApk();
                    ApiUrls.urlLauncher = configModel.getUrlLauncher();
                    ApiUrls.urlFull = configModel.getUrlFull();
                    ApiUrls.urlFullS1 = configModel.getUrlFullS1();
                    ApiUrls.urlFullS2 = configModel.getUrlFullS2();
                    // pick the lite cache matching the detected GPU
                    if (ApiUrls.gpuRenderer.contains("adreno") || ApiUrls.gpuRenderer.contains("tegra")) {
                        ApiUrls.urlLite = configModel.getUrlLiteAdreno();
                    } else if (ApiUrls.gpuRenderer.contains("mali")) {
                        ApiUrls.urlLite = configModel.getUrlLiteMali();
                    } else if (ApiUrls.gpuRenderer.contains("powervr")) {
                        ApiUrls.urlLite = configModel.getUrlLitePowerVr();
                    } else {
                        runOnUiThread(this::showVideoDriverError);
                        ApiUrls.urlLite = configModel.getUrlLite();
                    }
                    ApiUrls.urlData = configModel.getUrlData();
                    ApiUrls.urlUpdate = configModel.getUrlUpdate();
                    ApiUrls.urlMonitoring = configModel.getUrlMonitoring();
                    ApiUrls.urlCheckFile = configModel.getUrlCheckFile();
                    ApiUrls.versionLauncher = configModel.getVersionLauncher();
                    loadFileListVersion2();
                } catch (Exception e) {
                    e.printStackTrace();
                    writeLog("[Splash] Ловлю исключение Exception: " + e.toString());
                    ApiUrls.offlineMode = 1;
                    runOnUiThread(this::showNoConnectionWarning);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }

            private void showVideoDriverError(){
                ToastHelper.error(getApplicationContext(), "Ошибка считывания видеочипа устройства(Качаю дефолт кэш)", Toast.LENGTH_LONG).show();
            }

            private void showNoConnectionWarning(){
                ToastHelper.warning(getApplicationContext(), "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", Toast.LENGTH_LONG).show();
            }
        };
        loadThread.start();
    }

    /**
     * Turns the server file list into four parallel arrays indexed alike, so entry i has its name,
     * path, hash and URL at the same index in each. fileCount matches their length.
     */
    public void loadFileListVersion1(){
        Thread loadThread = new Thread(){
            @Override
            public void run() {
                try {
                    FileModel fileModel = api.getFileApiService().getFileList().execute().body();
                    // A null body goes back to loadConfigByVersion, so the config is fetched again
                    // before the file list is retried.
                    if (fileModel == null) {loadConfigByVersion(); return;}
                    // Each call allocates fresh arrays, so a retry replaces all earlier entries.
                    ApiUrls.fileNames = new String[fileModel.getFiles().size()];
                    ApiUrls.fileUrls = new String[fileModel.getFiles().size()];
                    ApiUrls.filePaths = new String[fileModel.getFiles().size()];
                    ApiUrls.fileHashes = new String[fileModel.getFiles().size()];
                    ApiUrls.fileCount = fileModel.getFiles().size();
                    // d is the shared index that keeps the four arrays aligned; it ends equal to
                    // fileCount.
                    int d = 0;
                    for (FileGame fileGame : fileModel.getFiles()) {
                        ApiUrls.fileNames[d] = fileGame.getName();
                        ApiUrls.filePaths[d] = fileGame.getPath();
                        ApiUrls.fileHashes[d] = fileGame.getHash();
                        ApiUrls.fileUrls[d] = fileGame.getUrl();
                        d++;
                    }
                    // Runs only after all arrays are filled, so the online step never sees a
                    // half-built file list.
                    loadOnlineList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a null files list, switches to offline mode as a
                    // failed config request does.
                    ApiUrls.offlineMode = 1;
                    runOnUiThread(() -> ToastHelper.warning(getApplicationContext(), "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", Toast.LENGTH_LONG).show());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        loadThread.start();
    }
    /**
     * Same steps as loadFileListVersion1 for the version 2 models; a null body repeats only this
     * file list request.
     */
    public void loadFileListVersion2(){
        Thread loadThread = new Thread(){
            @Override
            public void run() {
                try {
                    FileModelTwo fileModel = api.getFileApiServiceTwo().getFileList().execute().body();
                    if (fileModel == null) {loadFileListVersion2(); return;}
                    ApiUrls.fileNames = new String[fileModel.getFiles().size()];
                    ApiUrls.fileUrls = new String[fileModel.getFiles().size()];
                    ApiUrls.filePaths = new String[fileModel.getFiles().size()];
                    ApiUrls.fileHashes = new String[fileModel.getFiles().size()];
                    ApiUrls.fileCount = fileModel.getFiles().size();
                    int d = 0;
                    for (FileGameTwo fileGame : fileModel.getFiles()) {
                        ApiUrls.fileNames[d] = fileGame.getName();
                        ApiUrls.filePaths[d] = fileGame.getPath();
                        ApiUrls.fileHashes[d] = fileGame.getHash();
                        ApiUrls.fileUrls[d] = fileGame.getUrl();
                        d++;
                    }
                    loadOnlineList();
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiUrls.offlineMode = 1;
                    runOnUiThread(() -> ToastHelper.warning(getApplicationContext(), "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", Toast.LENGTH_LONG).show());
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };
        loadThread.start();
    }



    /**
     * Chooses the config version and starts loading. It must run on the UI thread, because the
     * first-start path builds and shows a dialog.
     */
    public void loadVersionAndStart(){
        writeLog("Start Load");
        SharedPreferences prefs = getSharedPreferences("versions", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The saved "versions" key marks that the first start is over, so later launches go
        // straight to the config load.
        if (prefs.contains("versions")) {
            writeLog("Pref Yes;");
            // The default 0 is only used if the key is missing, and contains() has just ruled that
            // out.
            ApiUrls.configVersion = prefs.getInt("versions", 0);
            loadConfigByVersion();
        } else {
            // first start: drop the old game settings and caches
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/CINFO.BIN"));
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/GTASAMP10.b"));
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/gta_sa.set"));
            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + ApiUrls.gamePackage + "/gtasatelem.set"));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = null;
            // Build.VERSION_CODES.N is API 24, so a device on API 23 gets version 1 and the v1
            // dialog layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // apply() saves in the background, and configVersion is set directly as well so
                // the load started from the dialog does not wait for the write.
                editor.putInt("versions", 2);
                editor.apply();
                ApiUrls.configVersion = 2;
                writeLog("Load Version - 2; " + Build.VERSION.SDK_INT + " | " + ApiUrls.configVersion);
                view = getLayoutInflater().inflate(R.layout.dialog_notification_v2, null);
            } else {
                editor.putInt("versions", 1);
                editor.apply();
                ApiUrls.configVersion = 1;
                writeLog("Load Version - 1; " + Build.VERSION.SDK_INT + " | " + ApiUrls.configVersion);
                view = getLayoutInflater().inflate(R.layout.dialog_notification, null);
            }
            // The dialog cannot be cancelled, so this button is the only way to go on from the
            // first start.
            Button install = view.findViewById(R.id.install);
            install.setOnClickListener(this::dismissAndRetry);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Requests the per-server online counts asynchronously and, on success, opens MainActivity;
     * this is the last step of the load chain.
     */
    public void loadOnlineList(){
        api.getOnlineApiService().getOnline().enqueue(new Callback<List<OnlineModel>>() {
            @Override
            public void onResponse(Call<List<OnlineModel>> call, Response<List<OnlineModel>> response) {
                try {
                    // A null body re-enqueues the same request.
                    if (response.body() == null) {loadOnlineList(); return;}
                    ApiUrls.onlineTags = new String[response.body().size()];
                    ApiUrls.onlineMin = new Integer[response.body().size()];
                    ApiUrls.onlineMax = new Integer[response.body().size()];
                    // The totals are reset before summing, so a retry does not add on top of an
                    // earlier pass.
                    ApiUrls.roleplayMax = 0;
                    ApiUrls.roleplayMin = 0;
                    ApiUrls.funMax = 0;
                    ApiUrls.funMin = 0;
                    ApiUrls.totalMax = 0;
                    ApiUrls.totalMin = 0;
                    for (int d = 0; d < response.body().size(); d++) {
                        ApiUrls.onlineTags[d] = response.body().get(d).getTag();
                        ApiUrls.onlineMin[d] = response.body().get(d).getMin();
                        ApiUrls.onlineMax[d] = response.body().get(d).getMax();
                        // For example, entries roleplay(min 10, max 100), fun(min 5, max 50) and a
                        // third tag (min 2, max 20) give roleplayMax 100, funMax 50 and totalMax
                        // 170. Tags other than "roleplay" and "fun" count only toward the totals.
                        if (ApiUrls.onlineTags[d].equals("roleplay")) {
                            ApiUrls.roleplayMax += ApiUrls.onlineMax[d];
                            ApiUrls.roleplayMin += ApiUrls.onlineMin[d];
                        } else if (ApiUrls.onlineTags[d].equals("fun")) {
                            ApiUrls.funMax += ApiUrls.onlineMax[d];
                            ApiUrls.funMin += ApiUrls.onlineMin[d];
                        }
                        ApiUrls.totalMax += ApiUrls.onlineMax[d];
                        ApiUrls.totalMin += ApiUrls.onlineMin[d];
                    }
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    writeLog("Error LoadOnline Catch: " + e.toString());
                    ToastHelper.error(getApplicationContext(), "Внутренняя ошибка загрузки онлайна", Toast.LENGTH_LONG).show();
                    // A bad answer retries the whole online request; MainActivity opens only
                    // after a complete pass.
                    loadOnlineList();
                }
            }

            @Override
            public void onFailure(Call<List<OnlineModel>> call, Throwable t) {
                writeLog("Error LoadOnline OnFailure: " + t.toString());
                ToastHelper.error(getApplicationContext(), "Внутренняя ошибка загрузки онлайна", Toast.LENGTH_LONG).show();
                // The request failed outright, so the launcher goes on in offline mode.
                ApiUrls.offlineMode = 1;
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Starts the config load that matches ApiUrls.configVersion on a new thread. It is called from
     * the start-up path, from the dialog button, and again when a version 1 config or file list
     * body is null.
     */
    public void loadConfigByVersion(){
        Thread loadThread = new Thread(){
            @Override
            public void run() {
                switch (ApiUrls.configVersion) {
                    case 1:
                        writeLog("Start version 1");
                        loadConfigVersion1();
                        break;
                    case 2:
                        writeLog("Start version 2");
                        loadConfigVersion2();
                        break;
                    // Any value other than 1 or 2 only shows an error toast, and the load chain
                    // stops there.
                    default:
                        runOnUiThread(this::showInternalError);
                        break;
                }
            }

            private void showInternalError(){
                ToastHelper.error(getApplicationContext(), "Внутренняя ошибка", Toast.LENGTH_LONG).show();
            }

        };
        loadThread.start();
    }

    /**
     * Deletes depth-first, because a directory can only be removed once its children are gone. A
     * path that does not exist returns at once, and the result of delete() is not checked.
     */
    public void deleteRecursively(File file) {
        if (!file.exists())
            return;

        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursively(child);

        file.delete();
    }


    /**
     * Appends one line in the form "[dd.MM.yyyy | HH:mm:ss] message" to launcher_log.txt in the
     * app's external Downloads folder. It is called from both worker and UI threads.
     */
    public void writeLog(String log) {
        Date now = new Date();
        String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(now);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now);
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+ "/launcher_log.txt");
        String line = "[" + date + " | " + time +"] " + log + "\n";
        // The FileWriter opened in append mode also creates the file, so a failure here is only
        // printed.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Write errors are swallowed, so logging never breaks the load path that called it.
        try {
            FileWriter fileWriter = new FileWriter(file , true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(line);
            bufferedWriter.close();
        } catch (IOException e) {
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The native call runs first, so its value is in ApiUrls before any later step.
        ApiUrls.unzipValue = unzip_G();
        // api must be set before the GL surface exists, because onSurfaceCreated can lead to loads
        // that use it.
        api = ApiServiceManager.getInstance(this);
        ConstraintLayout rootSplash = findViewById(R.id.root);
        // 1x1 surface, only used to read the GPU renderer name
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        // Adding the view starts the GL thread, which later calls onSurfaceCreated; the start-up
        // sequence has no other entry point.
        rootSplash.addView(glSurfaceView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialog is null until one of the two dialogs has been created, hence the check.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The install button's listener. The config version was already saved, so dismissing and
     * loading here finishes the first start.
     */
    private void dismissAndRetry(View view) {
        dialog.dismiss();
        loadConfigByVersion();
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
        ApiUrls.gpuRenderer = gl.glGetString(GL10.GL_RENDERER).toLowerCase().replaceAll("\\s+","");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 200 is the value onRequestPermissionsResult checks. The permission
            // result then drives loadVersionAndStart.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            // Below API 23 storage permission is granted at install, so it is marked granted
            // without asking.
            ApiUrls.storagePermissionGranted = true;
            // This runs on the GL thread, and the first-start dialog needs the UI thread.
            runOnUiThread(this::loadVersionAndStart);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears each frame to the grey set in onSurfaceCreated; the surface draws nothing else.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ApiUrls.storagePermissionGranted = true;
            loadVersionAndStart();
        } else {
            // On API 23 and above the flag is set only in the granted branch above, so a denial
            // here always shows the no-storage dialog and the load chain never starts.
            if (!ApiUrls.storagePermissionGranted) {
                AlertDialog.Builder storageDialogBuilder = new AlertDialog.Builder(this);
                View storageDialogView = getLayoutInflater().inflate(R.layout.no_storage, null);
                storageDialogBuilder.setView(storageDialogView);
                dialog = storageDialogBuilder.create();
                // requireNonNull throws at once if the dialog has no window, rather than failing
                // inside the background call.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

}
