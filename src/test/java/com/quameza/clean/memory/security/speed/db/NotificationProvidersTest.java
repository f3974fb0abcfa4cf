/*
 * Checks each provider of the notification database through the app's ContentResolver. roundTrip
 * inserts, queries, updates and deletes one row while an observer on the table URI counts change
 * notifications, expecting three once the main looper has run. The rule provider serves three
 * tables; a row written to one must not appear in another.
 */
package com.quameza.clean.memory.security.speed.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationBlackProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The notification database's providers, reached through a ContentResolver on the authorities of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NotificationProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Inserts a row, reads it back, updates and deletes it, and counts the change notifications the screens rely on. */
    private void roundTrip(Uri uri, String column, String value, String newValue) {
        final List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so notifications on row URIs below the table URI are
        // caught too; the null handler makes onChange run on the notifying thread.
        resolver.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        ContentValues values = new ContentValues();
        values.put("pkg", "com.example.app");
        values.put(column, value);
        Uri inserted = resolver.insert(uri, values);
        // The last path segment of the returned URI is the new row id, which must be positive.
        assertTrue(inserted.toString(), Long.parseLong(inserted.getLastPathSegment()) > 0);

        try (Cursor c = resolver.query(uri, new String[]{column}, "pkg=?", new String[]{"com.example.app"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(value, c.getString(0));
        }
        ContentValues update = new ContentValues();
        update.put(column, newValue);
        assertEquals(1, resolver.update(uri, update, "pkg=?", new String[]{"com.example.app"}));
        // No selection: the table holds only the row inserted above, so the first row is that row.
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            c.moveToFirst();
            assertEquals(newValue, c.getString(0));
        }
        assertEquals(1, resolver.delete(uri, "pkg=?", new String[]{"com.example.app"}));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // Notifications may be queued on the main looper, so it runs before counting; three means
        // insert, update and delete each notified and the queries did not.
        ShadowLooper.idleMainLooper();
        assertEquals(3, changes.size());
    }

    @Test
    public void notificationListKeepsRows() {
        roundTrip(NotificationProvider.contentUri, "title", "Sale today", "Sale tomorrow");
    }

    @Test
    public void blackListKeepsRows() {
        roundTrip(NotificationBlackProvider.contentUri, "blocklevel", "1", "2");
    }

    @Test
    public void ruleProviderKeepsEachTableApart() {
        roundTrip(RuleProvider.ruleUri, "rule", "r1", "r2");
        roundTrip(RuleProvider.customRuleUri, "key", "k1", "k2");
        roundTrip(RuleProvider.logUri, "title", "t1", "t2");

        // This row stays in the rule table; the custom-rule query for the same package must still
        // find nothing.
        ContentValues rule = new ContentValues();
        rule.put("pkg", "com.example.rule");
        rule.put("rule", "x");
        resolver.insert(RuleProvider.ruleUri, rule);
        try (Cursor c = resolver.query(RuleProvider.customRuleUri, null, "pkg=?", new String[]{"com.example.rule"}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
