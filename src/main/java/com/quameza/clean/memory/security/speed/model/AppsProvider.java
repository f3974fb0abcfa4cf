/*
 * Exposes the applist table of AppListManager's database as a content provider, so readers can
 * query it and watch it through contentUri. Every operation ignores the URI path and works on that
 * one table, passing selection, arguments and sort order straight to SQLite. Writes then signal a
 * change on the URI given. Failures are logged and turned into a neutral result: a null cursor,
 * zero rows, or an empty Uri.
 */
package com.quameza.clean.memory.security.speed.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class AppsProvider extends ContentProvider {
	public static String authority = "com.quameza.clean.memory.security.speed.applist";
	public static final Uri contentUri = Uri.parse("content://" + authority + "/applist");
	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new AppListManager.AppListDbHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null selection deletes every row; AppListManager.clearAppList relies on this to
			// empty the table.
			rows = db.delete(AppListManager.AppListDbHelper.TALBE_NAME, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
			rows = 0;
		}
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = Uri.EMPTY;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long rowId = db.insert(AppListManager.AppListDbHelper.TALBE_NAME, null, values);
			if (rowId != -1) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			// A failed insert returns rowId -1, which gives a URI ending in /-1 and sends no
			// change notification.
			result = Uri.parse(uri + "/" + rowId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(AppListManager.AppListDbHelper.TALBE_NAME);

			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			// Ties the cursor to the URI, so a notifyChange from delete, insert or update on it
			// tells the cursor its content changed.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = 0;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			rows = db.update(AppListManager.AppListDbHelper.TALBE_NAME, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
			rows = 0;
		}

		return rows;
	}
}
