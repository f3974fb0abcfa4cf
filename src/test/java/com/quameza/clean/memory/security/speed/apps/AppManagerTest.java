package com.quameza.clean.memory.security.speed.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearMg;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/** The app manager (animal/BearMg) and its APK backup. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest extends AppsTestBase {
    private static final int LIST = R.id.installed_app_lv;

    /** Refresh lists the installed apps in the saved order keeping a lock flag; search filters; a tap uninstalls. */
    @Test
    public void listsSearchesAndUninstalls() throws Exception {
        File alpha = file(app.getFilesDir(), "alpha.apk", 3000);
        File beta = file(app.getFilesDir(), "beta.apk", 1000);
        alpha.setLastModified(1000000000L);
        beta.setLastModified(2000000000L);
        install("com.example.alpha", "Alpha App", alpha);
        install("com.example.beta", "Beta App", beta);
        addAppRow("com.example.alpha", "Alpha App", null, 1);
        app.getContentResolver().update(AppsProvider.contentUri, lockedFlag(), null, null);
        app.getSharedPreferences("sort", 0).edit().putInt("SORT_FOR_APPS", 0).commit();

        BearMg mg = start(BearMg.class);
        shadowOf(mg).clickMenuItem(R.id.menu_backup_refresh);
        waitFor(() -> names(mg, LIST).contains("Beta App"));
        List<String> names = names(mg, LIST);
        assertTrue(names.toString(), names.indexOf("Alpha App") < names.indexOf("Beta App"));
        try (Cursor c = app.getContentResolver().query(AppsProvider.contentUri, null, "PACKAGE_NAME=?", new String[]{"com.example.alpha"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("APP_IS_LOCKED")));
            assertEquals(FormatUtils.formatSize(3000), c.getString(c.getColumnIndexOrThrow("APP_SIZE")));
            assertEquals(3000, c.getLong(c.getColumnIndexOrThrow("APP_SIZE_VALUE")));
        }

        ((EditText) mg.findViewById(R.id.app_search_edit)).setText("Bet");
        assertEquals(List.of("Beta App"), names(mg, LIST));
        row(mg, LIST, "Beta App").performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), mg.getString(R.string.uninstall));
        Intent intent = shadowOf(mg).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.beta", intent.getDataString());
    }

    /** Backup copies the APK, records it, reports the count and marks the row as backed up. */
    @Test
    public void backsUpTheTappedApp() throws Exception {
        addAppRow(app.getPackageName(), "My Cleaner", appApk("self.apk").getPath(), 0);
        BearMg mg = start(BearMg.class);
        waitFor(() -> names(mg, LIST).contains("My Cleaner"));
        row(mg, LIST, "My Cleaner").performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), mg.getString(R.string.backup));
        TextView summary = mg.findViewById(R.id.complete_num);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("Backup completed(Success:1)", summary.getText().toString());
        File backup = new File(PackageHelper.getBackupDir(), "MyCleaner_1.0.apk");
        assertEquals(new File(app.getFilesDir(), "self.apk").length(), backup.length());
        try (Cursor c = app.getContentResolver().query(BackupAppsProvider.contentUri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(backup.getPath(), c.getString(c.getColumnIndexOrThrow("APP_APK_PATH")));
        }
        mg.findViewById(R.id.close_btn).performClick();
        waitFor(() -> row(mg, LIST, "My Cleaner").findViewById(R.id.backed_logo).getVisibility() == View.VISIBLE);
    }

    /** An app without an APK path counts as failed instead of crashing the batch. */
    @Test
    public void reportsMissingApkAsFailed() throws Exception {
        addAppRow("com.example.ghost", "Ghost", null, 1);
        BearMg mg = start(BearMg.class);
        waitFor(() -> names(mg, LIST).contains("Ghost"));
        row(mg, LIST, "Ghost").performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), mg.getString(R.string.backup));
        TextView summary = mg.findViewById(R.id.complete_num);
        waitFor(() -> summary.getText().length() > 0);
        assertEquals("Backup completed(Success:0/Failed:1)", summary.getText().toString());
    }

    /** Cancel stops the batch: the running backup's result starts no further backup and no second summary. */
    @Test
    public void cancelStopsTheBatch() throws Exception {
        for (String name : new String[]{"One", "Two"}) {
            File apk = appApk(name + ".apk");
            addAppRow("com.example." + name, name, apk.getPath(), 1);
            // A backup already present is not copied again but takes the simulated 2 s each.
            File target = new File(PackageHelper.getBackupDir(), name + "_1.0.apk");
            target.getParentFile().mkdirs();
            Files.copy(apk.toPath(), target.toPath());
        }
        BearMg mg = start(BearMg.class);
        waitFor(() -> names(mg, LIST).size() == 2);
        shadowOf(mg).clickMenuItem(R.id.menu_backup_select_all);
        idle();
        mg.findViewById(R.id.action_backup_layout).performClick();
        idle();
        TextView summary = mg.findViewById(R.id.complete_num);
        TextView progress = mg.findViewById(R.id.progress_text);
        mg.findViewById(R.id.backup_view_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> summary.getText().length() > 0);
        Thread.sleep(4500);
        idle();
        assertEquals("Backup completed(Success:0/Failed:2)", summary.getText().toString());
        assertFalse(progress.getText().toString().contains("2/2"));
    }

    private static android.content.ContentValues lockedFlag() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("APP_IS_LOCKED", 1);
        return values;
    }

    /** A copy of this app's own resource APK: a real archive the package manager can read. */
    private File appApk(String name) throws Exception {
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File copy = new File(app.getFilesDir(), name);
        try (FileInputStream in = new FileInputStream(config.getProperty("android_resource_apk"))) {
            Files.copy(in, copy.toPath());
        }
        return copy;
    }
}
