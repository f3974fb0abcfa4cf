/*
 * Stores ad click rows in a SQLite database named "ad_storage" with one table, ad_click, and gives
 * the whole process one shared store. The nested helper creates the table when the database is
 * first opened. On any version change it drops and recreates the table, so stored rows do not
 * survive an upgrade. queryClicks and deleteClicks pass a raw where clause straight to that table,
 * with no bound arguments.
 */
package com.quameza.clean.memory.security.speed.adcache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public final class AdClickStore {
    private SQLiteOpenHelper dbHelper = null;
    private Context context;
    /**
     * The single shared store, created lazily by getInstance.
     */
    private static AdClickStore instance = null;

    private AdClickStore(final Context context) {
        // The static instance keeps the application context rather than the caller's, so it does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        this.dbHelper = new AdClickDbHelper(this.context);
    }

    /**
     * Only the first call's context is used; later calls return the same store whatever context
     * they pass.
     */
    public static AdClickStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdClickStore(context);
        }
        return instance;
    }

    public static final class AdClickRecord {
        public int viewId;
        public int position;
        public String adKey;
        public String pkg;
        public long clickTime;
    }

    private final class AdClickDbHelper extends SQLiteOpenHelper {

        public AdClickDbHelper(Context context) {
            // Raising this version number makes onUpgrade run, which deletes all rows.
            super(context, "ad_storage", null, 1);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS ad_click");
            } catch (SQLException e) {
                throw e;
            }
            try {
                // This schema string repeats the one in onCreate; change both together when
                // changing columns.
                db.execSQL("CREATE TABLE ad_click(_id INTEGER PRIMARY KEY AUTOINCREMENT,view_id INTEGER, "
                        + "position INTEGER, ad_key TEXT, pkg TEXT, click_time LONG, install_time LONG" + " );");
            } catch (SQLException e) {
                throw e;
            }
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE ad_click(_id INTEGER PRIMARY KEY AUTOINCREMENT,view_id INTEGER, "
                        + "position INTEGER, ad_key TEXT, pkg TEXT, click_time LONG, install_time LONG" + " );");
            } catch (SQLException e) {
                throw e;
            }
        }

    }

    // Returns null if the query fails.
    public final Cursor queryClicks(String where) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("ad_click");
            // A null projection returns every column, including _id and install_time; the caller
            // owns the cursor and must close it.
            cursor = builder.query(db, null, where, null, null, null, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    // Returns -1 if the delete fails.
    public final int deleteClicks(String where) {
        int deleted = -1;
        try {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // A null where clause deletes every row and returns how many were removed.
            deleted = db.delete("ad_click", where, null);
        } catch (Exception e) {
        }
        return deleted;
    }
}
