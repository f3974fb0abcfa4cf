package com.quameza.clean.memory.security.speed.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearBH;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.model2.BackupsChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The backup history (animal/BearBH). */
@RunWith(RobolectricTestRunner.class)
public class BackupHistoryTest extends AppsTestBase {

    /** Lists newest first; Install opens the APK; Delete removes one version; delete-all removes the rest; leaving tells the app manager. */
    @Test
    public void installsAndDeletesBackups() throws Exception {
        File v1 = backup("1.0");
        File v2 = backup("2.0");
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            BearBH history = start(BearBH.class);
            ListView list = history.findViewById(R.id.file_manager_lv);
            assertEquals(List.of("V2.0", "V1.0"), versions(list));

            rows(list).get(0).performClick();
            click(ShadowDialog.getLatestDialog(), history.getString(R.string.install));
            Intent install = shadowOf(history).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(v2), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());

            rows(list).get(1).performClick();
            click(ShadowDialog.getLatestDialog(), history.getString(R.string.delete));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            idle();
            assertFalse(v1.exists());
            assertTrue(v2.exists());
            assertEquals(List.of("V2.0"), versions(list));

            shadowOf(history).clickMenuItem(R.id.delete_all);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            waitFor(() -> count() == 0 && versions(list).isEmpty());
            assertFalse(v2.exists());
            assertEquals(View.VISIBLE, history.findViewById(R.id.empty_layout).getVisibility());

            finishScreens();
            assertEquals(1, listener.events.size());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        public void onEvent(BackupsChangedEvent event) {
            events.add(event);
        }
    }

    private File backup(String version) throws Exception {
        File apk = file(new File(PackageHelper.getBackupDir()), "Notes_" + version + ".apk", 100);
        ContentValues values = new ContentValues();
        values.put("APP_NAME", "Notes");
        values.put("PACKAGE_NAME", "com.example.notes");
        values.put("APP_VERSION", version);
        values.put("APP_APK_PATH", apk.getPath());
        app.getContentResolver().insert(BackupAppsProvider.contentUri, values);
        return apk;
    }

    private int count() {
        try (Cursor c = app.getContentResolver().query(BackupAppsProvider.contentUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static List<String> versions(ListView list) {
        List<String> versions = new ArrayList<>();
        for (View row : rows(list)) {
            versions.add(((TextView) row.findViewById(R.id.version)).getText().toString());
        }
        return versions;
    }
}
