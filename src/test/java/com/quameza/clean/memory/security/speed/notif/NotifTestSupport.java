package com.quameza.clean.memory.security.speed.notif;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationMonitorService;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Input the notification cleaner's tests make: listener access, app rows, stored notifications. */
final class NotifTestSupport {
    static final String PKG = "com.example.chat";

    static void grantListenerAccess(Context c) {
        Settings.Secure.putString(c.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(c, NotificationMonitorService.class).flattenToString());
    }

    static void addApp(Context c, String pkg, String name, int intercept) {
        ContentValues v = new ContentValues();
        v.put("PACKAGE_NAME", pkg);
        v.put("APP_NAME", name);
        v.put("APP_TYPE", 1);
        v.put("APP_IS_INTERCEPT_NOTIFICATION", intercept);
        c.getContentResolver().insert(AppsProvider.contentUri, v);
    }

    static void addRow(Context c, String pkg, int nid, String title, int type) {
        ContentValues v = new ContentValues();
        v.put("pkg", pkg);
        v.put("nid", nid);
        v.put("key", "0|" + pkg + "|" + nid);
        v.put("title", title);
        v.put("des", title + " text");
        v.put("time", 1000L + nid);
        v.put("type", type);
        v.put("block", 0);
        v.put("appblock", 0);
        c.getContentResolver().insert(NotificationProvider.contentUri, v);
    }

    static int count(Context c, Uri uri, String where) {
        Cursor cursor = c.getContentResolver().query(uri, null, where, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
