/*
 * Runs the download and install screen and reports progress. onCreateView registers a
 * package-install receiver, stores the chosen edition, starts a timer that rotates hint text, and
 * enqueues one LoadWork request whose WorkInfo is observed for the life of the view. Each update
 * goes to onWorkProgress, which fills the progress views and, when the worker sets an install
 * flag, opens one of two install dialogs and moves the ApiUrls.loadRunning and
 * ApiUrls.installRunning flags from loading to installing. The client install dialog leads to a
 * second dialog, which either restarts the app through SplashActivity or hands control back to the
 * activity.
 */
package app.setup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;


import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import app.setup.data.ApiUrls;

import ru.gardaro.mordorlaunchern.R;
import ru.gardaro.mordorlaunchern.activity.MainActivity;
import ru.gardaro.mordorlaunchern.activity.SplashActivity;
import ru.gardaro.mordorlaunchern.receiver.InstallReceiver;
import ru.gardaro.mordorlaunchern.work.LoadWork;

/**
 * Download screen. It starts LoadWork, shows the worker's progress in the views, opens the install
 * dialogs the worker asks for, and deletes the downloaded archives and APK in onDestroy. The host must be
 * a MainActivity, since several handlers cast getActivity() to it.
 */
public class LoadFragment extends Fragment {

    /**
     * Created and scheduled in onCreateView and cancelled in onDestroy, so it stays null if no
     * view was ever built.
     */
    public Timer timer = null;
    /**
     * Holds the most recently shown install dialog; showInstallNextDialog and onOpenApp dismiss
     * through this field, so it must point at the dialog that is currently on screen.
     */
    public AlertDialog dialog = null;

    public RoundCornerProgressBar progressBar = null;
    public IndeterminateCenteredRoundCornerProgressBar unzipProgressBar = null;
    public TextView statusText = null;
    public TextView percentText = null;
    public TextView megabyteText = null;
    /**
     * The same instance is passed to unregisterReceiver in onDestroyView, which needs the exact
     * object that was registered.
     */
    public InstallReceiver installReceiver = null;
    /**
     * Ranges from 0 to 4 and selects which hint updateStatus shows next.
     */
    public int loadStep = 0;

    /**
     * Handles the cancel button of the second install dialog by telling the host activity the
     * client install step is finished.
     */
    private void onSkipInstall(View view) {
        MainActivity activity = (MainActivity) getActivity();
        activity.onSampInstallDone();
    }

    /**
     * Handles the install button of the first dialog. The old dialog is dismissed through the
     * field before the field is reassigned, so the first dialog does not stay open under the
     * second.
     */
    private void showInstallNextDialog(View view) {
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_install_next,null);

        Button next = dialogView.findViewById(R.id.next);
        Button cancel = dialogView.findViewById(R.id.cancel);

        next.setOnClickListener(v -> onOpenApp(v));
        cancel.setOnClickListener(v -> onSkipInstall(v));

        builder.setView(dialogView);
        dialog = builder.create();
        // Not cancelable, so the dialog closes only through its next or cancel button and not
        // through back or an outside tap.
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own shape and colours show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // The activity is notified as soon as the second dialog appears, before either of its
        // buttons is pressed.
        MainActivity activity = (MainActivity) getActivity();
        activity.onSampInstallDone();
    }

    /**
     * Button handler for the launcher install dialog; it passes control to the activity.
     */
    private void onStartGame(View view) {
        MainActivity activity = (MainActivity) getActivity();
        activity.onLauncherInstallDone();
    }

    /**
     * Wrapper with no arguments so it can be passed as a method reference to runOnUiThread.
     */
    private void runInstallFlow() {
        showInstallDialog();
    }

    private void runLauncherInstallFlow() {
        showLauncherInstallDialog();
    }

    /**
     * Called by the LiveData observer on the main thread each time the work's WorkInfo changes,
     * and reads all of its values from the worker's progress Data.
     */
    private void onWorkProgress(WorkInfo info) {
        // Skips null updates, which the by-id LiveData can deliver when it has no info for the id.
        if (info == null) return;

        Data progress = info.getProgress();

        // Keys that are absent read as 0 or null. An update that carries no progress therefore
        // shows 0% and empty texts, because TextView treats null as an empty string.
        int progressPercent = progress.getInt("progress",0);
        String statusMessage = progress.getString("message");
        String megabyteMessage = progress.getString("megabyte");
        int unzipProgress = progress.getInt("progress_unzip",0);
        int installCall = progress.getInt("install_call_client",0);
        int installCallLauncher = progress.getInt("install_call_launcher",0);

        // A nonzero unzip value switches the screen to unzip mode: the download bar is hidden
        // (INVISIBLE keeps its space in the layout) and only the status message stays. Otherwise,
        // progress 42 puts the bar at 42 and shows "42%".
        if (unzipProgress != 0){
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setText(statusMessage);
            percentText.setText("");
            megabyteText.setText("");
        } else {
            progressBar.setProgress(progressPercent);
            statusText.setText(statusMessage);
            megabyteText.setText(megabyteMessage);
            percentText.setText(progressPercent + "%");
        }

        // When the worker asks for the client install, the four downloaded archives are deleted
        // first, and then the install dialog opens. Activity.runOnUiThread runs the code at once
        // when it is already on the main thread, as it is here.
        if (installCall != 0) {
            File cacheLite = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z");
            deleteRecursively(cacheLite);
            File cacheFull = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z");
            deleteRecursively(cacheFull);
            File sampExtras = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z");
            deleteRecursively(sampExtras);
            File newExtras = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/new-extras.7z");
            deleteRecursively(newExtras);
            getActivity().runOnUiThread(this::runInstallFlow);

            ApiUrls.installRunning = true;
            ApiUrls.loadRunning = false;
        }

        // The launcher install request opens its own dialog and leaves the downloaded files in
        // place.
        if (installCallLauncher != 0){
            getActivity().runOnUiThread(this::runLauncherInstallFlow);
            ApiUrls.installRunning = true;
            ApiUrls.loadRunning = false;
        }
    }

    /**
     * The request's id is the one captured in onCreateView, so only this screen's work is
     * cancelled. Both run flags are cleared and every notification this app has posted is removed.
     */
    private void onPauseClicked(WorkRequest request, View view) {
        WorkManager.getInstance(getContext()).cancelWorkById(request.getId());

        ApiUrls.installRunning = false;
        ApiUrls.loadRunning = false;

        NotificationManagerCompat.from(getContext()).cancelAll();

        // Back to the home screen
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment_place, new HomeFragment())
                .commit();
    }

    /**
     * Dismisses the second dialog, deletes the downloaded APK, and then restarts at
     * SplashActivity. setFlags replaces any earlier flags, and addFlags then adds NEW_TASK to
     * CLEAR_TOP.
     */
    private void onOpenApp(View view) {
        dialog.dismiss();

        File apkFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk");
        deleteRecursively(apkFile);

        Intent intent = new Intent(getContext(),SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_load, container, false);

        // Listens for package added, install and replaced broadcasts so that InstallReceiver sees
        // the APK being installed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_INSTALL");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: data URI. A filter with no data scheme matches only
        // intents that have no data, so without this line none of these broadcasts would match.
        filter.addDataScheme("package");
        installReceiver = new InstallReceiver();
        getActivity().registerReceiver(installReceiver, filter);

        statusText = root.findViewById(R.id.status);
        percentText = root.findViewById(R.id.perc);
        megabyteText = root.findViewById(R.id.mb);
        progressBar = root.findViewById(R.id.progress);
        unzipProgressBar = root.findViewById(R.id.progressBarUnzip);
        Button pause = root.findViewById(R.id.pause);
        TextView samp = root.findViewById(R.id.samtext);

        // Blocks the main thread for one second while the view is still being built, before any
        // work is enqueued.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (getContext() != null) {
            // Stores the chosen edition under "load" while this screen runs; onDestroy writes 0 back.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("load", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("load", ApiUrls.downloadMode);
            editor.apply();
        }

        // The first tick runs at once and then one runs every 8000 ms on the timer's own thread,
        // which is why the UI change is posted with runOnUiThread. Hints change at 0 s, 8 s, 16 s
        // and so on, so a full five-hint cycle takes 40 s.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> updateStatus(samp));
            }
        }, 0, 8_000);

        // The flags are set before the work is enqueued, so they already show loading once the
        // worker starts.
        ApiUrls.loadRunning = true;
        ApiUrls.installRunning = false;

        // One request object is kept, because its id is used both to observe progress and to
        // cancel the work from the pause button.
        WorkRequest request = new OneTimeWorkRequest.Builder(LoadWork.class).build();

        WorkManager.getInstance(getContext()).enqueue(request);
        // Observing with the view's lifecycle owner stops updates when the view is destroyed, so
        // onWorkProgress does not touch views that are gone.
        WorkManager.getInstance(getContext()).getWorkInfoByIdLiveData(
                request.getId()).observe(getViewLifecycleOwner(), this::onWorkProgress);

        pause.setOnClickListener(v -> onPauseClicked(request, v));
        return root;
    }

    /**
     * Unregisters the receiver that onCreateView registered, so each view registers one at most.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(installReceiver);
    }

    /**
     * Cancels the timer so no tick calls getActivity() afterwards, and resets the "load" entry. It then
     * deletes each archive and its .temp partial, and the APK and its .temp. Missing files are
     * skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();

        if (getContext() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("load", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("load", 0);
            editor.apply();
        }

        File cacheLiteNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z");
        deleteRecursively(cacheLiteNew);

        File cacheFullNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z");
        deleteRecursively(cacheFullNew);

        File samExtrasNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z");
        deleteRecursively(samExtrasNew);

        File newExtrasNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/new-extras.7z");
        deleteRecursively(newExtrasNew);

        File cacheLiteTempNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-lite.7z.temp");
        deleteRecursively(cacheLiteTempNew);

        File cacheFullTempNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-cache-full.7z.temp");
        deleteRecursively(cacheFullTempNew);

        File samExtrasTempNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/samp-extras.7z.temp");
        deleteRecursively(samExtrasTempNew);

        File newExtrasTempNew = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/new-extras.7z.temp");
        deleteRecursively(newExtrasTempNew);

        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk");
        deleteRecursively(file);

        File fileTemp = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk.temp");
        deleteRecursively(fileTemp);
    }

    /**
     * Opens the first client install dialog. Its button leads to showInstallNextDialog, which
     * closes this dialog through the dialog field.
     */
    public void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_install,null);

        Button next = dialogView.findViewById(R.id.install);
        next.setOnClickListener(v -> showInstallNextDialog(v));

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Uses the same dialog_install layout as the client dialog, but its button calls onStartGame.
     */
    public void showLauncherInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_install,null);

        Button start = dialogView.findViewById(R.id.install);
        start.setOnClickListener(v -> onStartGame(v));

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    // Cycles through the loading hints, one per timer tick
    private void updateStatus(TextView samp){
        // Steps 0 to 3 each show a numbered hint and advance. Step 4 shows the base text and wraps
        // to 0, so a five-tick cycle repeats.
        if (loadStep == 0){
            samp.setText(R.string.text_load_1);
            loadStep = 1;
        } else if (loadStep == 1){
            samp.setText(R.string.text_load_2);
            loadStep = 2;
        } else if (loadStep == 2){
            samp.setText(R.string.text_load_3);
            loadStep = 3;
        } else if (loadStep == 3){
            samp.setText(R.string.text_load_4);
            loadStep = 4;
        } else if (loadStep == 4){
            samp.setText(getString(R.string.text_load));
            loadStep = 0;
        }
    }

    /**
     * Returns early for a path that does not exist. It empties a directory depth-first before
     * deleting the directory, because File.delete cannot remove a directory that still has
     * children. The boolean result of delete is not checked.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) return;

        if (file.isDirectory()) {
            for (File c: file.listFiles()) deleteRecursively(c);
        }

        file.delete();
    }
}
