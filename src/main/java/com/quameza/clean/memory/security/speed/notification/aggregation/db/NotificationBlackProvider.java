/*
 * Keeps a blacklist of notifications in one SQLite table, black, inside blacklist.db, and exposes
 * it through a content provider. Each row holds a package name, a notification id and a block
 * level. Every call opens the database through the helper built in onCreate and always works on
 * that one table, whatever the uri path. Changes are reported on the caller's uri so that cursors
 * registered by query are refreshed. Failures never escape: insert yields Uri.EMPTY, query yields
 * null, and update and delete yield -1.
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

public final class NotificationBlackProvider extends ContentProvider {

    /**
     * Base uri for clients of this provider. insert builds the returned row uri from it, not from
     * the uri the caller passed.
     */
    public static final Uri contentUri;
    private static String authority = "com.quameza.clean.memory.security.speed.notificationblacklist";

    static {
        contentUri = Uri.parse("content://" + authority
                + "/notificationblacklist");
    }

    /**
     * Created in onCreate. The database file is opened only on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private SQLiteOpenHelper dbHelper = null;

    @Override
    public final boolean onCreate() {
        this.dbHelper = new BlackListDbHelper(getContext());
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        try {
            long rowId = dbHelper.getWritableDatabase().insert("black", null,
                    values);
            // SQLiteDatabase.insert returns -1 when the row is not written, so observers hear only
            // about real inserts. A uri is still returned, and on failure it ends in "/-1".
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
            queryBuilder.setTables("black");
            cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Registering the caller's uri here lets the notifyChange calls in insert, update and
            // delete mark this cursor's data as changed.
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
            updateRows = database.update("black", values, selection,
                    selectionArgs);
            // Observers are notified even when the selection matched no rows and the count is 0.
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
            deleteRows = database.delete("black", selection, selectionArgs);
            // A null selection deletes every row in the table, and the method then returns that
            // row count.
            this.getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            deleteRows = -1;
        }
        return deleteRows;
    }

    private final class BlackListDbHelper extends SQLiteOpenHelper {
        public BlackListDbHelper(Context context) {
            // Schema version 1 with an empty onUpgrade, so raising the version would leave the
            // existing table unchanged.
            super(context, "blacklist.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps _id values rising, so ids of deleted rows are not handed out
            // again.
            String blackListSql = "CREATE TABLE black("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "nid INTEGER, blocklevel INTEGER,"
                    + " pkg TEXT );";
            try {
                db.execSQL(blackListSql);
            } catch (SQLException sqlEx) {
                throw sqlEx;
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                                    int newVersion) {

        }
    }
}
