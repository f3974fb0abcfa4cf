/*
 * Reads and changes the captured-notification rows behind NotificationProvider's content URI, plus
 * an app's block flag in AppsProvider. Queries come back newest first and are mapped to
 * NotificationEntry by readNotification. An empty result comes back as null, not as an empty list.
 * Block state is kept in two columns, block for a single notification and appblock for a whole
 * package, and the unblocked and blocked where clauses divide the rows between them. Deletes catch
 * and print their errors, while the update methods let them propagate.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import java.util.ArrayList;
import java.util.List;

public final class NotificationQueries {
    public static List<NotificationEntry> getAllNotifications(Context context) {
        if (context == null) {
            return null;
        }
        List<NotificationEntry> list = null;
        Cursor cursor = null;
        try {
            // Sorting on "time DESC" puts the newest rows first, which sets the icon order in
            // AggregationNotifier.
            cursor = context.getContentResolver().query(NotificationProvider.contentUri, null, null, null, "time DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            list = new ArrayList();
            do {
                // A missing column makes getColumnIndexOrThrow throw; the catch below turns that
                // into null.
                list.add(readNotification(cursor));
            } while (cursor.moveToNext());
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block also runs on the early returns above, so the cursor is closed on
            // every path.
            if (cursor != null) cursor.close();
        }
    }

    public static List<NotificationEntry> getUnblockedNotifications(Context context) {
        if (context == null) {
            return null;
        }
        List<NotificationEntry> list = null;
        // Has no try block, so provider errors reach the caller. A row is kept only when neither
        // flag is set and it is not an aggregate row; for example, block 0 with appblock 1 goes to
        // the blocked list instead.
        Cursor cursor = context.getContentResolver().query(NotificationProvider.contentUri, null, "block = 0 AND appblock = 0 AND type != " + NotificationEntry.TYPE_AGGREGATE, null, "time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList();
            do {
                list.add(readNotification(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * Counterpart of getUnblockedNotifications, built from blockedWhereClause.
     */
    public static List<NotificationEntry> getBlockedNotifications(Context context) {
        if (context == null) {
            return null;
        }
        List<NotificationEntry> list = null;
        Cursor cursor = context.getContentResolver().query(NotificationProvider.contentUri, null, blockedWhereClause(), null, "time DESC");
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList();
            do {
                list.add(readNotification(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    /**
     * This clause is the logical negation of the unblocked clause, so any row whose block and
     * appblock values are 0 or 1 matches exactly one of the two. clearBlockedNotifications deletes
     * with it as well.
     */
    static String blockedWhereClause() {
        return "block = 1 OR appblock = 1 OR type = " + NotificationEntry.TYPE_AGGREGATE;
    }

    private static NotificationEntry readNotification(Cursor cursor) {
        NotificationEntry notificationEntry = new NotificationEntry();
        // Reads only nine columns, so contentIntent, block, appBlock, category and the other
        // fields stay at their defaults.
        notificationEntry.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        notificationEntry.notificationKey = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        notificationEntry.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        notificationEntry.packageName = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
        notificationEntry.notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("nid"));
        notificationEntry.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        notificationEntry.description = cursor.getString(cursor.getColumnIndexOrThrow("des"));
        notificationEntry.postTime = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        notificationEntry.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        return notificationEntry;
    }

    public static boolean deleteNotification(Context context, String packageName, int nid) {
        try {
            // The package name is bound as an argument, while the int id is written into the
            // clause. The method returns true only when at least one row was deleted; any
            // exception, including one from a null context, gives false.
            if (0 < context.getContentResolver().delete(NotificationProvider.contentUri, "nid = " + nid + " AND " + "pkg" + " = ?", new String[]{packageName})) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteAllNotifications(Context context) {
        try {
            context.getContentResolver().delete(NotificationProvider.contentUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name is quoted by sqlEscapeString. For example, nid 7 and package a.b give "nid
     * = 7 AND pkg ='a.b' AND blocklevel = 0", which matches a single-notification rule.
     */
    public static String notificationWhereClause(NotificationEntry entry) {
        return "nid = " + entry.notificationId + " AND " + "pkg" + " =" + DatabaseUtils.sqlEscapeString(entry.packageName) + " AND " + "blocklevel" + " = 0";
    }

    /**
     * Package-wide counterpart: it matches rows with no nid and a blocklevel of 1 for the given
     * package.
     */
    public static String packageWhereClause(NotificationEntry entry) {
        return "nid IS NULL AND " + "pkg" + " =" + DatabaseUtils.sqlEscapeString(entry.packageName) + " AND " + "blocklevel" + " = 1";
    }

    /**
     * Changes the BLOCK column of the app's row in AppsProvider, not the notification rows;
     * setPackageNotificationsBlocked handles those.
     */
    public static void setAppsBlocked(Context context, String packageName, int blocked) {
        String where = "PACKAGE_NAME = ?";
        ContentValues values = new ContentValues();
        values.put("BLOCK", Integer.valueOf(blocked));
        context.getContentResolver().update(AppsProvider.contentUri, values, where, new String[]{packageName});
    }

    /**
     * Sets appblock on every row of the package, which moves them all between the unblocked and
     * blocked queries.
     */
    public static void setPackageNotificationsBlocked(Context context, String pkg, int blocked) {
        String where = "pkg" + " = ?";
        ContentValues values = new ContentValues();
        values.put("appblock", Integer.valueOf(blocked));
        context.getContentResolver().update(NotificationProvider.contentUri, values, where, new String[]{pkg});
    }

    /**
     * Sets block only on the rows with this package and notification id.
     */
    public static void setNotificationBlocked(Context context, String packageName, int id, int blocked) {
        String where = "pkg" + " = ?" + " AND " + "nid" + " = " + id;
        ContentValues values = new ContentValues();
        values.put("block", Integer.valueOf(blocked));
        context.getContentResolver().update(NotificationProvider.contentUri, values, where, new String[]{packageName});
    }
}
