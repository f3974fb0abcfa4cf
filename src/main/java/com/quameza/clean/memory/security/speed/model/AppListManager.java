/*
 * Keeps a local SQLite table of installed apps in step with the device, with per-app flags for the
 * cleaner ignore list, app lock, recommended lock and notification interception. syncApps reads
 * the table through AppsProvider and then takes one of two paths: it stops early when the table
 * has rows and this is not a cache rebuild, or it collects the current flags. It then builds rows
 * from the installed packages, clears the table and reinserts them in one transaction. Default
 * ignore and notification lists are merged in once only, guarded by flags in the "CleanAndroid"
 * preferences. On success it marks APPS_DB_INITED, calls registered listeners and posts an
 * AppListUpdatedEvent, and the notification whitelist is refreshed from a remote request at most
 * once per server-given timeout.
 */
package com.quameza.clean.memory.security.speed.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.bean.AppBean;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.model2.AppListUpdatedEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.WhiteListRequest;
import com.fw.basemodules.utils.DeviceUtils;
import com.fw.basemodules.utils.StringCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 所有应用列表的模块
 */
public final class AppListManager {
	/**
	 * Process-wide single instance, created lazily by the first getInstance call.
	 */
	private static AppListManager instance;
	/**
	 * Application context, so the singleton does not keep a caller's Activity alive; the database
	 * helper and the preferences are opened with it.
	 */
	private Context context;

	/**
	 * 应用列表刷新完毕后的状态
	 * 
	 */
	public interface OnAppListUpdatedListener {
		/**
		 * 应用列表刷新完毕时会被调用
		 */
		void onAppListUpdated();
	}

	/**
	 * Callers add to this public list directly; notifyListeners calls each entry on the thread
	 * that ran syncApps, which is a background thread when started from refreshInBackground or
	 * AppsModelTask.
	 */
	public List<OnAppListUpdatedListener> listeners = new ArrayList<OnAppListUpdatedListener>();

	private AppListManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 获取当前类的对象
	 */
	public static AppListManager getInstance(Context context) {
		// A later call with a different Context returns the first instance unchanged.
		if (instance == null) {
			instance = new AppListManager(context);
		}
		return instance;
	}

	/**
	 * 另开一个线程来刷新本地的应用列表数据
	 */
	public final void refreshInBackground() {
		// Each call builds a new cached pool and gives it one task, so the caller returns at once;
		// overlapping runs wait on the lock of syncApps.
		ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
		cachedThreadPool.execute(new Runnable() {
			@Override
			public final void run() {
				// false means a table that already has rows is left as is and only the
				// notification whitelist is refreshed.
				syncApps(false);
			}
		});
	}

	/**
	 * 刷新本地应用列表数据。在刷新本地安装的应用列表时，会确定其需要做的一些操作，如获取应用大小，密码锁应用等。
	 */
	synchronized void syncApps(boolean isFromCache) {
		// isFromCache true rebuilds the table while keeping each package's ignore, lock and
		// intercept flags; false only fills an empty table. The method is synchronized, so two
		// runs on this manager never clear and reinsert at the same time.
		Cursor cursor = null;
		// These sets hold packages whose stored flag is 1 and are carried into the rebuilt rows;
		// they stay empty unless isFromCache is set and the table has rows.
		HashSet<String> ignoreApps = new HashSet<String>();
		HashSet<String> lockedApps = new HashSet<String>();
		HashSet<String> notifyApps = new HashSet<String>();
		try {
			cursor = context.getContentResolver().query(AppsProvider.contentUri, null, null, null, null);
			// 已有数据且不是从缓存恢复时，只刷新通知栏白名单
			if (null != cursor && cursor.getCount() > 0 && !isFromCache) {
				refreshNotificationWhiteList();
				return;
			}
			// Example: a row with package x and IS_CLEAN_WHITE 1 puts x in ignoreApps, so x's new
			// row gets IS_CLEAN_WHITE 1 again if x is still installed; a flagged package that is
			// no longer installed simply gets no row.
			if (cursor != null && cursor.getCount() > 0 && isFromCache) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String packageName = cursor.getString(cursor.getColumnIndexOrThrow(AppListDbHelper.PACKAGE_NAME));
					int cleanWhite = cursor.getInt(cursor.getColumnIndexOrThrow(AppListDbHelper.IS_CLEAN_WHITE));
					if (cleanWhite == 1) {
						ignoreApps.add(packageName);
					}
					int lock = cursor.getInt(cursor.getColumnIndexOrThrow(AppListDbHelper.APP_IS_LOCKED));
					if (lock == 1) {
						lockedApps.add(packageName);
					}
					int notify = cursor.getInt(cursor.getColumnIndexOrThrow(AppListDbHelper.APP_IS_INTERCEPT_NOTIFICATION));
					if (notify == 1) {
						notifyApps.add(packageName);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// A failed query is logged and the rebuild goes on with whatever flags were collected,
			// possibly none.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Installed package names are read after the cursor is closed; each readable one becomes
		// one AppBean.
		Set<String> currentApps = DeviceUtils.getInstalledPackages(context);
		onSyncStart();
		// An empty set ends the sync before the table is cleared, so the old rows stay.
		if (currentApps != null && currentApps.size() == 0) {
			onSyncEmpty();
			return;
		}
		List<AppBean> apps = new ArrayList<AppBean>();
		for (String packageName : currentApps) {
			AppBean app = PackageHelper.getAppInfo(context, packageName);
			// A package that cannot be read (null) is left out instead of failing the whole save.
			if (app != null) {
				apps.add(app);
			}
			onAppProcessed();
		}
		// Old rows are deleted through AppsProvider only after all AppBeans are built; that delete
		// signals a change on contentUri.
		clearAppList();
		SharedPreferences prefs = context.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);
		// This merge runs once: the first sync adds the built-in ignore list and then sets the
		// flag, so later rebuilds rely only on flags read back from the table.
		boolean addedDefaultIgnoreListApps = prefs.getBoolean("added_default_ignore_list_apps", false);
		if (!addedDefaultIgnoreListApps) {
			ignoreApps.addAll(PackageHelper.getWhitelistPackages(context));
			// commit writes synchronously before the save, so the flag stays set even if
			// saveAppsToDb then fails.
			prefs.edit().putBoolean("added_default_ignore_list_apps", true).commit();
		}
		boolean added_default_notification_white_list = prefs.getBoolean("added_default_notification_white_list", false);
		if (!added_default_notification_white_list) {
			notifyApps.addAll(NotificationUtils.getWhiteListPackages(context));
			prefs.edit().putBoolean("added_default_notification_white_list", true).commit();
		}
		// The recommended-lock flag comes from getDefaultAppPackages on every rebuild, not from
		// the old rows.
		boolean saved = saveAppsToDb(apps, ignoreApps, lockedApps, notifyApps, PackageHelper.getDefaultAppPackages(context));
		if (saved) {
			// APPS_DB_INITED is kept in the default preferences, unlike the CleanAndroid keys
			// above.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("APPS_DB_INITED", true).apply();
			notifyListeners();
		} else {
			onSyncEmpty();
		}

		// 把通知栏白名单包名保存到SharedPreferences中
		if (!isFromCache) {
			// A cache rebuild skips this; a later syncApps(false) on a filled table reaches the
			// same call through its early return.
			refreshNotificationWhiteList();
		}
	}

	/**
	 * Requests the notification whitelist when the last successful request is older than the
	 * stored timeout, stores the list, the time and the new timeout, and applies the list through
	 * PackageHelper.setNotificationIntercept.
	 */
	private void refreshNotificationWhiteList() {
		try {
			SharedPreferences preferences = context.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);
			// 最后一次请求白名单包名的时间
			long lastRequestTime = preferences.getLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", 0l);
			// 白名单最后一次时间，默认值 24 * 3600 * 1000
			long lastTimeout = preferences.getLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", 24 * 3600 * 1000);
			long currentTime = System.currentTimeMillis();
			long difference = currentTime - lastRequestTime;
			// Example: with nothing stored, lastRequestTime is 0 and lastTimeout is 86,400,000 ms
			// (24 h), so difference is the whole clock value and the first call requests; after a
			// success at time t, the next request waits until now passes t plus the returned
			// timeOut.
			if (difference > lastTimeout) {
				String json = (String) new WhiteListRequest(context).execute();
				// An empty reply stores nothing, and a missing data object or bad JSON throws into
				// the silent catch; either way the stored time is unchanged, so the next call
				// tries again.
				if (!TextUtils.isEmpty(json)) {
					json = StringCodec.decode(json, -15);
					JSONObject jsonObject = new JSONObject(json);
					JSONObject dataObject = jsonObject.optJSONObject("data");
					JSONArray whiteListArray = dataObject.optJSONArray("list");
					// optLong gives 0 when timeOut is absent, which makes the very next call
					// request again.
					long timeOut = dataObject.optLong("timeOut");
					// The timeout key, trailing space included, is the same string used for
					// reading above; the two must stay identical.
					preferences.edit().putString("KEY_NOTIFICATION_WHITE_LIST", whiteListArray.toString()).putLong("NOTIFICATION_WHITE_LIST_LAST_REQUEST_TIME", System.currentTimeMillis())
							.putLong("NOTIFICATION_WHITE_LIST_LAST_TIMEOUT ", timeOut).apply();
					// 把白名单包存入通知栏设置管理中
					PackageHelper.setNotificationIntercept(context, whiteListArray);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Inserts one row per AppBean inside one transaction, setting each flag column to 1 when the
	 * package is in the matching set and 0 otherwise; any exception makes it return false. Rows go
	 * straight to a new helper instead of through AppsProvider, so these inserts signal no content
	 * change, and callers learn of them through notifyListeners.
	 */
	private boolean saveAppsToDb(List<AppBean> apps, HashSet<String> ignoreApps, HashSet<String> lockedApps, HashSet<String> notifyApps, HashSet<String> defaultLockApps) {

		SQLiteDatabase db = null;
		try {
			db = new AppListDbHelper(context).getWritableDatabase();

			// 事务
			db.beginTransaction();

			for (AppBean app : apps) {
				ContentValues values = new ContentValues();
				values.put(AppListDbHelper.APP_NAME, app.appName);
				values.put(AppListDbHelper.PACKAGE_NAME, app.packageName);
				values.put(AppListDbHelper.APP_VERSION, app.versionName);
				values.put(AppListDbHelper.APP_SIZE, app.sizeText);
				values.put(AppListDbHelper.APP_LAST_MODI_VALUE, app.lastModified);
				values.put(AppListDbHelper.APP_LAST_MODI, app.lastModifiedText);
				values.put(AppListDbHelper.APP_SIZE_VALUE, app.size);
				values.put(AppListDbHelper.APP_APK_PATH, app.apkPath);
				values.put(AppListDbHelper.APP_TYPE, app.appType);

				if (ignoreApps.contains(app.packageName)) {
					values.put(AppListDbHelper.IS_CLEAN_WHITE, 1);
				} else {
					values.put(AppListDbHelper.IS_CLEAN_WHITE, 0);
				}

				if (lockedApps.contains(app.packageName)) {
					values.put(AppListDbHelper.APP_IS_LOCKED, 1);
				} else {
					values.put(AppListDbHelper.APP_IS_LOCKED, 0);
				}

				if (defaultLockApps.contains(app.packageName)) {
					values.put(AppListDbHelper.APP_IS_RECOMMENDED_LOCK, 1);
				} else {
					values.put(AppListDbHelper.APP_IS_RECOMMENDED_LOCK, 0);
				}
				if (notifyApps.contains(app.packageName)) {
					values.put(AppListDbHelper.APP_IS_INTERCEPT_NOTIFICATION, 1);
				} else {
					values.put(AppListDbHelper.APP_IS_INTERCEPT_NOTIFICATION, 0);
				}

				// SQLiteDatabase.insert returns -1 on a row error instead of throwing, so one bad
				// row does not fail the save.
				db.insert(AppListDbHelper.TALBE_NAME, null, values);
			}
			// Without this mark, endTransaction would roll back every insert.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return true;
	}

	/**
	 * A null selection deletes every row through AppsProvider; false only means the provider call
	 * threw.
	 */
	private boolean clearAppList() {
		try {
			this.context.getContentResolver().delete(AppsProvider.contentUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void onSyncStart() {
		if (listeners != null) {
			for (OnAppListUpdatedListener listener : listeners) {

			}
		}
	}

	private void onAppProcessed() {
		if (listeners != null) {
			for (OnAppListUpdatedListener listener : listeners) {

			}
		}
	}

	private void onSyncEmpty() {
		if (listeners != null) {
			for (OnAppListUpdatedListener listener : listeners) {

			}
		}
	}

	/**
	 * Listeners run synchronously before the event is posted; an exception from one skips the rest
	 * and the post.
	 */
	private void notifyListeners() {
		if (listeners != null) {
			for (OnAppListUpdatedListener listener : listeners) {
				listener.onAppListUpdated();
			}
		}
		// Subscribers get a new AppListUpdatedEvent each time a save succeeds.
		EventBus.getDefault().post(new AppListUpdatedEvent());
	}

	/**
	 * Schema of the applist table in the fastuninstaller database, shared by AppsProvider and
	 * saveAppsToDb; the column constants are the keys every reader and writer in these files uses.
	 */
	public static final class AppListDbHelper extends SQLiteOpenHelper {
		private Context context;
		public static final String TALBE_NAME = "applist";
		public static final String APP_NAME = "APP_NAME";
		public static final String PACKAGE_NAME = "PACKAGE_NAME";
		public static final String APP_VERSION = "APP_VERSION";
		public static final String APP_SIZE = "APP_SIZE";
		public static final String APP_SIZE_VALUE = "APP_SIZE_VALUE";
		public static final String APP_LAST_MODI = "APP_LAST_MODI";
		public static final String APP_LAST_MODI_VALUE = "APP_LAST_MODI_VALUE";
		public static final String APP_IMAGE = "APP_IMAGE";
		public static final String APP_APK_PATH = "APP_APK_PATH";
		public static final String APP_IS_PREINSTALL = "APP_IS_PREINSTALL";
		public static final String APP_TYPE = "APP_TYPE";
		public static final String APP_UPDATE_TYPE = "APP_UPDATE_TYPE";
		public static final String IS_CLEAN_WHITE = "IS_CLEAN_WHITE";
		public static final String APP_IS_UNINSTALL = "APP_IS_UNINSTALL";
		public static final String APP_IS_LOCKED = "APP_IS_LOCKED";
		public static final String APP_IS_RECOMMENDED_LOCK = "APP_IS_RECOMMENDED_LOCK";
		public static final String APP_IS_INTERCEPT_NOTIFICATION = "APP_IS_INTERCEPT_NOTIFICATION";
		public static final String BLOCK = "BLOCK";

		AppListDbHelper(Context context) {
			// On an existing install, a version number above the stored one runs onUpgrade; a
			// fresh install runs only onCreate, which already makes every column, BLOCK included.
			super(context, "fastuninstaller", null, 16);
			this.context = context;
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// APP_IMAGE, APP_IS_PREINSTALL, APP_UPDATE_TYPE, APP_IS_UNINSTALL and BLOCK are not
			// filled by saveAppsToDb, so they stay NULL or at their default 0.
			String sqlStatement = "CREATE TABLE " + TALBE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," + APP_NAME + " TEXT," + PACKAGE_NAME + " TEXT," + APP_VERSION + " TEXT," + APP_SIZE + " TEXT, "
					+ APP_SIZE_VALUE + " LONG, " + APP_LAST_MODI + " TEXT, " + APP_LAST_MODI_VALUE + " LONG, " + APP_IMAGE + " TEXT," + APP_APK_PATH + " TEXT, " + APP_IS_PREINSTALL + " TEXT, " + APP_TYPE
					+ " INTEGER, " + APP_UPDATE_TYPE + " INTEGER, " + IS_CLEAN_WHITE + " INTEGER," + APP_IS_UNINSTALL + " INTEGER DEFAULT 0, " + APP_IS_LOCKED + " INTEGER DEFAULT 0, " + APP_IS_RECOMMENDED_LOCK
					+ " INTEGER DEFAULT 0, " + BLOCK + " INTEGER DEFAULT 0, " + APP_IS_INTERCEPT_NOTIFICATION + " INTEGER DEFAULT 0 )";
			db.execSQL(sqlStatement);
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int olderVersion, int newVersion) {
			// Branches are keyed by the starting version, not chained; the BLOCK column is then
			// added for every version up to 15 that lacks it. SQLite rejects ADD COLUMN for a name
			// that already exists, so a branch may only add columns its version lacked.
			if (olderVersion < 12) {
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_UNINSTALL + " INTEGER DEFAULT 0 ;");
				updateAppTypes(db);
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_LOCKED + " INTEGER DEFAULT 0; ");
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_RECOMMENDED_LOCK + " INTEGER DEFAULT 0; ");
				// Each restore runs right after its column is added, since an update naming a
				// missing column would fail.
				restoreRecommendedLocks(db);
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_INTERCEPT_NOTIFICATION + " INTEGER DEFAULT 0; ");
				restoreInterceptNotifications(db);
			} else if (olderVersion == 12) {
				updateAppTypes(db);
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_LOCKED + " INTEGER DEFAULT 0; ");
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_RECOMMENDED_LOCK + " INTEGER DEFAULT 0; ");
				restoreRecommendedLocks(db);
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_INTERCEPT_NOTIFICATION + " INTEGER DEFAULT 0; ");
				restoreInterceptNotifications(db);
			} else if (olderVersion == 13) {
				// Example: a version 13 database gains APP_IS_LOCKED, APP_IS_RECOMMENDED_LOCK and
				// APP_IS_INTERCEPT_NOTIFICATION here, with both flag sets restored, and then goes
				// through the BLOCK check.
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_LOCKED + " INTEGER DEFAULT 0; ");
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_RECOMMENDED_LOCK + " INTEGER DEFAULT 0; ");
				restoreRecommendedLocks(db);
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_INTERCEPT_NOTIFICATION + " INTEGER DEFAULT 0; ");
				restoreInterceptNotifications(db);
			} else if (olderVersion == 14) {
				// 版本14 是给通知栏推送功能添加数据库列
				db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + APP_IS_INTERCEPT_NOTIFICATION + " INTEGER DEFAULT 0; ");
				restoreInterceptNotifications(db);
			}
			if (olderVersion <= 15) {
				// 如果不存在BLOCK列则添加
				boolean hadColumnBlock = hasBlockColumn(db);
				if (!hadColumnBlock) {
					db.execSQL("ALTER TABLE " + TALBE_NAME + " ADD COLUMN " + BLOCK + " INTEGER DEFAULT 0; ");
				}
			}
		}

		/**
		 * A LIMIT 0 query returns no rows but still carries the table's column names, so
		 * getColumnIndex shows whether BLOCK exists; if the query throws, false is returned and
		 * the caller tries to add the column.
		 */
		private static boolean hasBlockColumn(SQLiteDatabase db) {
			Cursor cursor = null;
			boolean hadColumnBlock = false;
			try {
				// 创建一个临时的查询，根据返回的Cursor判断列是否存在
				cursor = db.rawQuery("SELECT * FROM " + TALBE_NAME + " LIMIT 0", null);
				if (cursor.getColumnIndex(BLOCK) != -1) {
					hadColumnBlock = true;
				} else {
					hadColumnBlock = false;
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return hadColumnBlock;
		}

		/**
		 * Recomputes APP_TYPE from the installed package (0 for this app, 2 for a system app, 1
		 * otherwise) and updates only rows whose stored value differs.
		 */
		private boolean updateAppTypes(SQLiteDatabase db) {
			Cursor cursor = null;
			try {
				cursor = db.query(AppListDbHelper.TALBE_NAME, new String[] { AppListDbHelper.PACKAGE_NAME, AppListDbHelper.APP_TYPE }, null, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					PackageManager pm = context.getPackageManager();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String packageName = cursor.getString(cursor.getColumnIndex(AppListDbHelper.PACKAGE_NAME));
						int appType = cursor.getInt(cursor.getColumnIndex(AppListDbHelper.APP_TYPE));
						// A stored package that is no longer installed makes getPackageInfo throw;
						// the catch ends the loop and the rows after it keep their old type.
						android.content.pm.PackageInfo info = pm.getPackageInfo(packageName, 0);
						ApplicationInfo appInfo = info.applicationInfo;
						int type = 1;
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
							type = 2;
						}
						// This check comes after the system check, so this app gets 0 either way;
						// for example, a system package stored as 1 is updated to 2.
						if (packageName.equalsIgnoreCase(context.getPackageName())) {
							type = 0;
						}
						if (appType != type) {
							ContentValues values = new ContentValues();
							values.put(AppListDbHelper.APP_TYPE, type);
							db.update(AppListDbHelper.TALBE_NAME, values, AppListDbHelper.PACKAGE_NAME + "=?", new String[] { packageName });
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return true;
		}

		/**
		 * Sets APP_IS_RECOMMENDED_LOCK to 1 on rows whose package is in the default set; a package
		 * without a row updates nothing, and errors are logged and ignored.
		 */
		private boolean restoreRecommendedLocks(SQLiteDatabase db) {
			try {
				HashSet<String> defaultLockSet = PackageHelper.getDefaultAppPackages(context);
				if (!defaultLockSet.isEmpty()) {
					Iterator<String> iterator = defaultLockSet.iterator();
					while (iterator.hasNext()) {
						String pkgname = iterator.next();
						ContentValues values = new ContentValues();
						values.put(AppListDbHelper.APP_IS_RECOMMENDED_LOCK, 1);
						db.update(AppListDbHelper.TALBE_NAME, values, AppListDbHelper.PACKAGE_NAME + "=?", new String[] { pkgname });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * Works like restoreRecommendedLocks, but sets APP_IS_INTERCEPT_NOTIFICATION for the
		 * built-in notification whitelist.
		 */
		private boolean restoreInterceptNotifications(SQLiteDatabase db) {
			try {
				Set<String> notifySet = NotificationUtils.getWhiteListPackages(context);
				if (!notifySet.isEmpty()) {
					Iterator<String> iterator = notifySet.iterator();
					while (iterator.hasNext()) {
						String pkgname = iterator.next();
						ContentValues values = new ContentValues();
						values.put(AppListDbHelper.APP_IS_INTERCEPT_NOTIFICATION, 1);
						db.update(AppListDbHelper.TALBE_NAME, values, AppListDbHelper.PACKAGE_NAME + "=?", new String[] { pkgname });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
