/*
 * Copies an app's APK file into the shared backup directory as a background task. It reports
 * either to a BackupListener or, when none is given, through a non-cancelable progress dialog,
 * toasts and a BackupsChangedEvent. onPreExecute starts the UI or notifies the listener,
 * doInBackground runs performBackup, and onPostExecute acts on the returned int code. If a file
 * with the target name already exists and parses as an APK, performBackup skips the copy, makes
 * sure BackupAppsProvider has a record for it, and plays a timed progress sequence instead.
 * Otherwise it streams the bytes across and records the new file through
 * PackageHelper.saveBackupRecord.
 */
package com.quameza.clean.memory.security.speed.c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.AppBean;
import com.quameza.clean.memory.security.speed.device.AsyncLoader;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.model2.BackupsChangedEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

public final class BackupTask extends AsyncLoader {
    public static int RESULT_FAILED = 0;
    public static int RESULT_EXISTS = 1;
    public static int RESULT_SUCCESS = 2;
    /**
     * Meant as a delayMs value: 4000 ms over the ten simulated steps gives 400 ms of sleep per
     * step.
     */
    public static int DEFAULT_DELAY_MS = 4000;
    private String apkPath;
    private String appName;
    private String appVersion;

    private Activity activity;
    /**
     * Total sleep time for the simulated progress shown when the backup file already exists; it
     * plays no part in a real copy.
     */
    private long durationMs;
    public ProgressDialog progressDialog;
    private BackupListener listener;
    /**
     * Set in performBackup on success and read in onPostExecute to build the success toast; it
     * stays null on failure.
     */
    private String savedFileName;

    @Override
    protected final Object doInBackground() {
        return performBackup(apkPath, appName);
    }

    @Override
    protected final void onPostExecute(Object o) {
        // performBackup returns a primitive int, which arrives here boxed; the comparisons below
        // unbox it again.
        Integer result = (Integer) o;
        super.onPostExecute(result);
        // With a listener, performBackup has already delivered the outcome from inside
        // doInBackground, so the toast, dialog and event below happen only in the dialog mode.
        if (listener == null) {
            if (result == RESULT_FAILED) {
                Toast.makeText(activity, activity.getString(R.string.backup_failed),
                        Toast.LENGTH_LONG).show();
            } else if (result == RESULT_SUCCESS || result == RESULT_EXISTS) {
                if (!TextUtils.isEmpty(savedFileName)) {
                    Toast.makeText(activity, PackageHelper.getBackupMessage(activity, savedFileName),
                            Toast.LENGTH_LONG).show();
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Posted whether the backup succeeded or failed, so any subscriber can reload its list
            // of backups.
            EventBus.getDefault().post(new BackupsChangedEvent());
        }
    }

    @Override
    protected final void onCancelled() {
    }

    public BackupTask(Activity activity, String apkPath, String appName,
                      String appVersion, BackupListener l, long delayMs) {
        this.apkPath = apkPath;
        this.appName = appName;
        this.activity = activity;
        this.appVersion = appVersion;
        this.durationMs = delayMs;
        this.listener = l;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The listener and the progress dialog are exclusive, and onPostExecute uses the same null
        // test to decide who cleans up.
        if (listener != null) {
            listener.onBackupStarted();
        } else {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            CharSequence message = appName + ' ' + activity.getString(R.string.backuping_app);
            if (!TextUtils.isEmpty(message)) {
                SpannableString spannableString = new SpannableString(message);
                // Colours the whole message black, from index 0 to its length.
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
                message = spannableString;
            }
            progressDialog.setMessage(message);
            // The dialog is built either way but shown only while the activity is still alive,
            // because showing a window for a finishing activity can fail.
            if (activity != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    private int performBackup(final String srcPath, final String appName) {
        // to average the progress, this is the received size we should
        // receive for every progress
        if (srcPath == null || appName == null) {
            if (listener != null) {
                listener.onBackupResult(RESULT_FAILED, null);
            }
            return RESULT_FAILED;
        }

        // Spaces and slashes are removed so the app name is usable as a file name, e.g. "My
        // App/Pro" becomes "MyAppPro".
        final String cleanName = appName.replaceAll(" ", "").replace("/", "");
        File backupDir = new File(PackageHelper.getBackupDir());
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        File expected = null;
        try {
            long fileSize;
            File file;
            byte[] buffer;
            int read;

            File source = new File(srcPath);
            fileSize = source.length();

            // The name is cleanName_appVersion.apk, e.g. "MyAppPro_1.2.apk". A child path that
            // starts with a slash is still resolved inside backupDir.
            expected = new File(backupDir, "/" + cleanName + "_" + appVersion + ".apk");
            if (expected.exists()) {
                // If the existing file cannot be parsed as an APK, info is null and the code falls
                // through to the copy, which overwrites that file.
                AppBean info = PackageHelper.getArchiveAppInfo(activity, expected.getAbsolutePath());
                if (info != null) {
                    Cursor cursor = null;
                    try {
                        cursor = activity.getContentResolver()
                                .query(BackupAppsProvider.contentUri, null, "APP_APK_PATH = ? ",
                                        new String[]{info.apkPath}, null);
                        // A query exception is swallowed, so in that case the record is not added,
                        // but the simulated success still follows.
                        if (cursor != null && cursor.getCount() == 0) {
                            // check for existing packages, make sure in record
                            PackageHelper.saveBackupRecord(expected.getAbsolutePath(), activity);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    long progresses = 10;
                    // Simulated progress in ten steps. For fileSize 1000, eachUpdate is 110, so
                    // the running totals are 110, 220 … 990 and then 1000 (1100 is clamped), and
                    // each report is the step since the last one (110 … 110, 10), as on the copy
                    // path below. The +100 keeps the step above zero when the file is empty.
                    long eachUpdate = (fileSize + 100) / progresses;
                    long update = 0;
                    int times = 10;
                    for (int i = 0; i < times; i++) {
                        long previous = update;
                        update += eachUpdate;
                        if (update > fileSize) {
                            update = fileSize;
                        }
                        // With durationMs 4000 each step sleeps 400 ms. With 0 it sleeps 10 ms,
                        // the floor set by Math.max.
                        Thread.sleep(Math.max(durationMs / times, 10));
                        if (listener != null) {
                            listener.onProgress(update - previous);
                        }
                    }
                    savedFileName = expected.getName();
                    if (listener != null) {
                        listener.onBackupResult(RESULT_SUCCESS, expected);
                    }
                    return RESULT_SUCCESS;
                }
            }

            file = expected;
            // Try-with-resources closes both streams even when a read or write throws. The
            // exception then reaches the outer catch and yields RESULT_FAILED.
            try (InputStream inputStream = new FileInputStream(source);
                 OutputStream output = new FileOutputStream(file)) {
                buffer = new byte[2048];
                // Here onProgress gets the byte count of this chunk (at most 2048), not a running
                // total, the same as the steps of the existing-file path above.
                while ((read = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                    if (listener != null) {
                        listener.onProgress(read);
                    }
                }
            }

            // The record is built by parsing the copied file, so a copy that does not parse as an
            // APK gets no provider row.
            PackageHelper.saveBackupRecord(file.getAbsolutePath(), activity);
            savedFileName = file.getName();
            if (listener != null) {
                listener.onBackupResult(RESULT_SUCCESS, expected);
            }
            return RESULT_SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // expected is still null if the failure happened before the target file was
                // chosen.
                listener.onBackupResult(RESULT_FAILED, expected);
            }
            return RESULT_FAILED;
        }
    }


    /**
     * Callback set used in place of the dialog: onBackupStarted comes from onPreExecute, while
     * onProgress (byte deltas) and onBackupResult are called from inside performBackup.
     */
    public interface BackupListener {
        void onBackupStarted();

        void onProgress(long progress);

        void onBackupResult(int result, File backupFile);
    }
}
