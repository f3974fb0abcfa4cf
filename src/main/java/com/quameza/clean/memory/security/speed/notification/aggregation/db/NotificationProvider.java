/*
 * Stores captured notifications in notification_table inside notificationlist.db and exposes them
 * through a content provider. The helper builds the full schema on a fresh install and adds
 * columns when an older file is opened. insert, query, update and delete all target that single
 * table, whatever the uri path, and notify observers on the caller's uri. query hands back a
 * cursor watching that same uri, so writers and readers must agree on it for refreshes to reach
 * the reader. Any exception is turned into Uri.EMPTY, a null cursor or -1 rather than being
 * thrown.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public final class NotificationProvider extends ContentProvider {
    /**
     * Public base uri for reaching this provider. Row uris returned by insert append the new _id
     * to it.
     */
    public static final Uri contentUri;
    private static String authority = "com.quameza.clean.memory.security.speed.notificationlist";
    private SQLiteOpenHelper dbHelper = null;

    static {
        contentUri = Uri.parse("content://" + authority + "/notificationlist");
    }

    @Override
    public final boolean onCreate() {
        this.dbHelper = new NotificationDbHelper(getContext());
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        try {
            long rowId = dbHelper.getWritableDatabase().insert(
                    "notification_table", null, values);
            // A return of -1 means the row was not stored, so no change is broadcast, although the
            // returned uri still ends in "/-1".
            if (rowId != -1L) {
                this.getContext().getContentResolver().notifyChange(uri, null);
            }
            return Uri.parse(contentUri.toString() + "/" + rowId);
        } catch (Exception e) {
            return Uri.EMPTY;
        }

    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("notification_table");
            cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Ties the cursor to the caller's uri, so it sees the notifyChange calls the write
            // methods send for that uri.
            cursor.setNotificationUri(this.getContext().getContentResolver(),
                    uri);
        } catch (Exception e) {
            cursor = null;
        }
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        int updateRows = -1;
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            updateRows = database.update("notification_table", values,
                    selection, selectionArgs);
            // The notification fires whatever the row count, including 0.
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            updateRows = -1;
        }
        return updateRows;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleteRows = -1;
        try {
            SQLiteDatabase database = this.dbHelper.getWritableDatabase();
            deleteRows = database.delete("notification_table", selection,
                    selectionArgs);
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            // A return of -1 is kept apart from 0, which means the delete ran but nothing matched.
            deleteRows = -1;
        }
        return deleteRows;
    }

    private final class NotificationDbHelper extends SQLiteOpenHelper {
        public NotificationDbHelper(Context context) {
            // Version 2: when a file created at version 1 is opened, SQLiteOpenHelper calls
            // onUpgrade once before handing out the database.
            super(context, "notificationlist.db", null, 2);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Fresh installs get every column here, including type, block and appblock, with no
            // DEFAULT clause. Rows inserted without those values therefore hold NULL.
            String notificationListSql = "CREATE TABLE notification_table("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "key TEXT, tag TEXT, nid INTEGER," + " title TEXT,"
                    + " des TEXT, pkg TEXT, time LONG," + " type INTEGER,"
                    + " block INTEGER, appblock INTEGER, time_value TEXT"
                    + " );";
            try {
                db.execSQL(notificationListSql);
            } catch (SQLException sqlEx) {
                throw sqlEx;
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {
            // version 2 added the type, block and appblock columns
            if (oldVersion < 2) {
                // These defaults fill rows that already exist at upgrade time, giving type -1,
                // block 0 and appblock 0. Each ALTER runs separately, in this order.
                db.execSQL("ALTER TABLE notification_table ADD COLUMN type INTEGER DEFAULT -1 ;");
                db.execSQL("ALTER TABLE notification_table ADD COLUMN block INTEGER DEFAULT 0 ;");
                db.execSQL("ALTER TABLE notification_table ADD COLUMN appblock INTEGER DEFAULT 0 ;");
            }
        }
    }
}
