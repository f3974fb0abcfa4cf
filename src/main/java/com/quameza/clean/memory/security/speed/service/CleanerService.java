package com.quameza.clean.memory.security.speed.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.bean.JunkItem;
import com.quameza.clean.memory.security.speed.bean.JunkSizeComparator;
import com.quameza.clean.memory.security.speed.bean.JunkSourceType;
import com.quameza.clean.memory.security.speed.bean.JunkType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bound service that scans for junk files and app caches; state starts IDLE and at most one scan
 * task is held at a time.
 */
public class CleanerService extends Service {
    Method getPackageSizeMethod;

    List appsToCheck;

    int appCount;

    @SuppressLint("NewApi")
    final static long sumCacheSize(PackageStats stats, boolean app) {
        long cache = 0;
        try {
            if (app) {
                cache += stats.cacheSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cache += stats.externalCacheSize;
                }
            }
        } catch (Exception e) {
            // intentionally supress
        }

        return cache;
    }

	private CleanerBinder binder;

	CleanerState state;
	
	public CleanerService() {
		state = CleanerState.IDLE;
		binder = new CleanerBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	Handler handler;

    @Override
    public void onCreate() {
        try {
            // Both hidden PackageManager methods are found by reflection; if the first lookup
            // fails, the second field stays null and appsToCheck is not loaded.
            getPackageSizeMethod = this.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            freeStorageMethod = this.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);

            appsToCheck = loadAppsToCheck();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        // Created outside the try so it exists even when reflection fails; postPackageSizeQuery
        // depends on it.
        handler = new Handler();
    }

    Method freeStorageMethod;

    public long cacheTotal = 0L;

    // creates the cache entry of an app; system apps, this app and a few listed apps are marked as protected
    JunkItem createAppCacheItem(ApplicationInfo info) {
        int appType;
        boolean protectedApp;
        // System apps get type 0; this app and the three listed packages get type 1 but stay
        // protected.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
            appType = 0;
            protectedApp = true;
        } else if (!info.packageName.equalsIgnoreCase(getPackageName())
                && !info.packageName.equalsIgnoreCase("com.clean.battery.speed.booster.security.memory")
                && !info.packageName.equalsIgnoreCase("com.yahoo.mobile.client.android.weather")
                && !info.packageName.equalsIgnoreCase("com.snapchat.android")) {
            appType = 1;
            protectedApp = false;
        } else {
            appType = 1;
            protectedApp = true;
        }
        // The cache size starts at 0.
        JunkItem item = new JunkItem(this, info.packageName, JunkType.APP_SYSTEM_CACHE, 0L, JunkSourceType.DEFAULT, false);
        item.appType = appType;
        item.protectedApp = protectedApp;
        return item;
    }

    // queries the package size after a random delay of 100 to 1099 ms
    void postPackageSizeQuery(JunkItem item) {
        int delay = new Random().nextInt(1000) + 100;
        handler.postDelayed(new PackageSizeRunnable(this, item), delay);
    }

    void scanDirectory(JunkItem item, File fp) {
        scanDirectory(item, fp, 0);
    }

    // stores the package name of the watched app with the largest cache
    void saveLargestCacheApp(JunkItem item) {
        // Needs a loaded watch list and at least one child, since child 0 is read below.
        if (appsToCheck != null && !appsToCheck.isEmpty() && item.getChildCount() != 0) {
            if (item.children != null && item.children.size() > 1) {
                // JunkSizeComparator decides which child ends up at index 0.
                Collections.sort(item.children, new JunkSizeComparator(item));
            }
            String packageName = item.getChild(0).packageName;
            if (appsToCheck.contains(packageName)) {
                // commit() writes synchronously, on the calling thread.
                getSharedPreferences("CleanAndroid", MODE_PRIVATE).edit()
                        .putString("app_package_name_of_largest_cache", packageName).commit();
            }
        }
    }

    static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    int pendingCount;

    private void scanDirectory(JunkItem item, File fp, int depth) {
        // Directories at depths 0 to maxDepth (4) are listed, but subfolders are entered only
        // below 4, so at most five levels are read.
        if (fp != null && fp.exists() && depth <= maxDepth && item != null) {
            File[] fps = fp.listFiles();
            if (fps == null || fps.length == 0) {
                return;
            }

            for (File f : fps) {
                if (f == null || !f.exists())
                    continue;
                if (f.isFile()) {
                    String name = f.getName();
                    String path = f.getPath();

                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path))
                        continue;

                    // Thumbnails are matched before the hidden-path check, which would skip them
                    // for the "/." in their path; empty thumbnails fall through and are skipped
                    // there.
                    if (path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/.thumbnails") && f.length() > 0) {
                        addFileEntry(item, JunkType.PHOTO_THUMBNAILS, f);
                        continue;
                    }

                    // Skips any path with a dot-prefixed segment, including every file under a
                    // hidden folder.
                    if (path.contains("/.")) {// hidden files
                        continue;
                    }

                    // Checked before the extensions, so an empty .log file counts as EMPTY_FILE.
                    if (f.length() == 0L) {
                        addFileEntry(item, JunkType.EMPTY_FILE, f);
                        continue;
                    }

                    if (name.endsWith(".log")) {
                        addFileEntry(item, JunkType.LOG_FILE, f);
                        continue;
                    }

                    if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                        addFileEntry(item, JunkType.TMP_FILE, f);
                        continue;
                    }
                } else {
                    if (depth < maxDepth) {
                        scanDirectory(item, f, depth + 1);
                    }
                }
            }
        }
    }

    private void addFileEntry(JunkItem item, JunkType type, File f) {
        JunkItem itemSystemCache = new JunkItem(this,f.getName(), type, f.length(), JunkSourceType.DEFAULT, false);
        itemSystemCache.path = f.getAbsolutePath();

        item.addChild(itemSystemCache);

        // Running totals for the listener: starting from zero, files of 10 and 30 bytes give
        // onProgress(2, 40, item).
        cacheTotal += itemSystemCache.size;
        fileCount++;

        if (progressListener != null) {
            progressListener.onProgress(fileCount, cacheTotal, itemSystemCache);
        }
    }

    final private int maxDepth = 4;

    // package names stored as a JSON array in the preferences
    private List loadAppsToCheck() {
        // A stored JSON array such as ["a","b"] gives a two-item list; an empty or unparsable
        // value gives null, not an empty list.
        String json = getSharedPreferences("CleanAndroid", MODE_PRIVATE).getString("list_of_app_to_check_cache", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONArray ja = new JSONArray(json);
                List list = new ArrayList();

                for (int i = 0; i < ja.length(); i++) {
                    list.add(ja.getString(i));
                }

                return list;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    final private int timeout = 300;

    public CountDownLatch latch;

    public final List results = new ArrayList();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }

        // A scan starts only on this action and only when no scan task is held; START_NOT_STICKY
        // means the system does not recreate the service after killing it.
        if (action != null && action.equals("cleaner.service.SCAN_ACTION")) {
            if (scanTask == null) {
                startScan();
            }
        }

        return START_NOT_STICKY;
    }

    private ScanTask scanTask;

    public final void startScan() {
        // start task
        cancelClean();
        stopScan();

        state = CleanerState.IDLE;

        if (scanTask == null) {
            scanTask = new ScanTask(this);
            scanTask.execute();
        }
    }

    // stop
    public final void stopScan() {
        state = CleanerState.IDLE;
        if (scanTask != null) {
            scanTask.cancelTask();
            scanTask = null;
        }
    }

    public CleanTaskHandle cacheTask;

    public final void cancelClean() {
        state = CleanerState.IDLE;

        if (cacheTask != null) {
            cacheTask.cancelTask();
            cacheTask = null;
        }
    }

    int fileCount = 0;

    public ScanProgressListener progressListener; // listener to update ui

    public final boolean isScanning() {
        // state is never null here because the constructor sets it.
        return state.equals(CleanerState.SCANNING);
    }

    @SuppressWarnings("deprecation")
    public static boolean hasClearCachePermission(Context c) {
        // Checks the permission for this app's own pid and uid.
        int rv = c.checkPermission("android.permission.CLEAR_APP_CACHE", android.os.Process.myPid(), android.os.Process.myUid());
        return rv == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both tasks are cancelled and the listener dropped so no progress reaches the UI after
        // destroy.
        stopScan();

        cancelClean();

        progressListener = null;
    }
}
