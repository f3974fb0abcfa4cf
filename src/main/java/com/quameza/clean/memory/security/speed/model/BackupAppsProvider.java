/*
 * Content provider for a separate backupapp.db database holding one backupapps table of app name,
 * package, version, size, APK path, image and modification fields. It follows the same pattern as
 * AppsProvider: each call ignores the URI path, hands selection and sort order to SQLite on that
 * table, and signals a change on the given URI after a write. Unlike AppsProvider, update and
 * delete report -1 on failure rather than 0, and errors are swallowed without logging. The private
 * BackupDbHelper defines the schema at version 1 and, on any upgrade, drops and recreates the
 * table, which discards all stored rows.
 */
package com.quameza.clean.memory.security.speed.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

public final class BackupAppsProvider extends ContentProvider {
	private static String authority = "com.quameza.clean.memory.security.speed.backupapplist";
	public static final Uri contentUri = Uri.parse("content://" + authority + "/backupapplist");
	/**
	 * Set in onCreate, and every operation uses it, so it is null only before the provider is
	 * created.
	 */
	private SQLiteOpenHelper dbHelper = null;
	
	@Override
	public final boolean onCreate() {
		dbHelper = new BackupDbHelper(getContext());
		return true;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		Uri result = Uri.EMPTY;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long rowId = db.insert(
					BackupDbHelper.TABLE_NAME, null, values);
			if (rowId != -1) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			// The returned URI is built from contentUri, not from the URI passed in; a failed
			// insert gives /-1 with no notification, and an exception leaves Uri.EMPTY.
			result = Uri.parse(contentUri.toString() + "/" + rowId);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(BackupDbHelper.TABLE_NAME);
			cursor = queryBuilder.query(db, projection, selection,
					selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			cursor = null;
		}
		return cursor;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// -1 marks a failure, so 0 still means the call worked but matched no row.
		int rows = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			rows = db.update(BackupDbHelper.TABLE_NAME, values, selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			rows = -1;
		}
		return rows;
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			rows = db.delete(BackupDbHelper.TABLE_NAME, selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			rows = -1;
		}
		return rows;
	}

	@Override
	public final String getType(Uri uri) {
		return null;
	}

/**
 * Private helper whose constants name the backupapps columns; only this provider opens the
 * database through it.
 */
private final class BackupDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which empties the table.
	 */
	public static final int VERSION = 1;
	public static final String DB_NAME = "backupapp.db";
	public static final String TABLE_NAME = "backupapps";
	public static final String APP_NAME = "APP_NAME";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String APP_SIZE = "APP_SIZE";
	public static final String APP_SIZE_VALUE = "APP_SIZE_VALUE";
	public static final String APP_APK_PATH = "APP_APK_PATH";
	public static final String APP_IMAGE = "APP_IMAGE";
	public static final String APP_LAST_MODI = "APP_LAST_MODI";
	public static final String APP_LAST_MODI_VALUE = "APP_LAST_MODI_VALUE";

	public BackupDbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _ID values from being reused after rows are deleted.
		String sqlStatement = "CREATE TABLE " + TABLE_NAME + "(" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + APP_NAME + " TEXT, "
				+ PACKAGE_NAME + " TEXT, " + APP_VERSION + " TEXT, "
				+ APP_SIZE + " TEXT, " + APP_SIZE_VALUE + " LONG, "
				+ APP_APK_PATH + " TEXT, " + APP_IMAGE
				+ " TEXT, " + APP_LAST_MODI+" TEXT, " + APP_LAST_MODI_VALUE+" LONG" +  " );";
		db.execSQL(sqlStatement);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
}
