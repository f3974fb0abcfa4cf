package com.quameza.clean.memory.security.speed.apps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearMg;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The package receiver (ptoer/NiUR), as the manifest registers it, and the app manager's list following it. */
@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest extends AppsTestBase {

    @Test
    public void installAddsTheAppAndUninstallMarksIt() throws Exception {
        BearMg mg = start(BearMg.class);
        File apk = file(app.getFilesDir(), "gamma.apk", 2048);
        install("com.example.gamma", "Gamma", apk);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        waitFor(() -> names(mg, R.id.installed_app_lv).contains("Gamma"));
        try (Cursor c = app.getContentResolver().query(AppsProvider.contentUri, null, "PACKAGE_NAME=?", new String[]{"com.example.gamma"}, null)) {
            c.moveToFirst();
            assertEquals(FormatUtils.formatSize(2048), c.getString(c.getColumnIndexOrThrow("APP_SIZE")));
            assertEquals(2048, c.getLong(c.getColumnIndexOrThrow("APP_SIZE_VALUE")));
            assertEquals(apk.lastModified(), c.getLong(c.getColumnIndexOrThrow("APP_LAST_MODI_VALUE")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("APP_TYPE")));
        }

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        waitFor(() -> !names(mg, R.id.installed_app_lv).contains("Gamma"));
        try (Cursor c = app.getContentResolver().query(AppsProvider.contentUri, null, "PACKAGE_NAME=?", new String[]{"com.example.gamma"}, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("APP_IS_UNINSTALL")));
        }
    }
}
