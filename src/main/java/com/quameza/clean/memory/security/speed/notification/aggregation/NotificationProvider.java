/*
 * Exposes the single SQLite table notification_table through a content provider at contentUri,
 * with NotificationDbHelper made in onCreate and createTable holding the schema. The uri passed to
 * each call never picks the table; it is only used for change notification, so cursors from query
 * hear about writes from insert, update and delete. Errors are swallowed and reported by return
 * value: Uri.EMPTY from insert, null from query, and -1 from update and delete.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public final class NotificationProvider extends ContentProvider {

  private static String authority = "com.quameza.clean.memory.security.speed.notificationlist";
  public static final Uri contentUri = Uri.parse("content://" + authority + "/" + "notificationlist");

  private SQLiteOpenHelper dbHelper = null;


  @Override
  public final boolean onCreate() {
    // The helper is built here, so every other method depends on onCreate having run first.
    dbHelper = new NotificationDbHelper(this, getContext());
    return true;
  }

  @Override
  public final String getType(Uri uri) {
    return null;
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    try {
      long id = dbHelper.getWritableDatabase().insert("notification_table", null, values);
      // SQLite's insert returns -1 on failure; then no change is announced, yet a uri ending in
      // /-1 is still returned.
      if (id != -1) {
        getContext().getContentResolver().notifyChange(uri, null);
      }

      // A new row id of 5 gives contentUri followed by /5.
      return Uri.parse(contentUri.toString() + "/" + id);
    } catch (Exception e) {
      return Uri.EMPTY;
    }
  }

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    try {
      Cursor cursor;

      SQLiteDatabase db = dbHelper.getReadableDatabase();
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("notification_table");
      cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      // Registering the cursor on the query uri lets the notifyChange calls in the write methods
      // reach its observers.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
      return cursor;
    } catch (Exception e) {
    }

    return null;
  }

  @Override
  public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    try {
      int updateCount = dbHelper.getWritableDatabase().update("notification_table", values, selection, selectionArgs);
      // Observers are told of a change even when zero rows matched.
      getContext().getContentResolver().notifyChange(uri, null);
      return updateCount;
    } catch (Exception e) {
    }
    return -1;
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    try {
      // Under SQLite, a null selection deletes every row.
      int count = dbHelper.getWritableDatabase().delete("notification_table", selection, selectionArgs);
      getContext().getContentResolver().notifyChange(uri, null);
      return count;
    } catch (Exception e) {
      return -1;
    }
  }

  static void createTable(SQLiteDatabase db) {
    try {
      // Under SQLite's type rules, the LONG type name gets NUMERIC affinity, so millisecond times
      // are still stored as integers.
      db.execSQL("CREATE TABLE notification_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT, tag TEXT, nid INTEGER, title TEXT, des TEXT, pkg TEXT, time LONG, time_value TEXT );");
    } catch (SQLException e) {
      // The exception is rethrown unchanged, so a failed create still fails the caller.
      throw e;
    }
  }
}
