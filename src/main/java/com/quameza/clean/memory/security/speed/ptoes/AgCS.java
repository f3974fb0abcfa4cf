/*
 * Scans for cleanable data on a ScanTask thread in three stages. First come app caches, read
 * through the reflected getPackageSizeInfo and gathered with a CountDownLatch. Next is the memory
 * of running apps, then a walk of external storage for thumbnails, empty, log and temporary files.
 * The scan shares scannedSize, processedCount, fileCount, latch, items, thumbnailNode, state and
 * callback with the service, and resets them when it starts. Each app's size result posts a
 * PackageSizeRunnable to the main handler after a random delay, and that runnable counts the latch
 * down. A finished scan leaves its three parent nodes in items for a CleanTask, after prepareClean
 * has set the CLEANING state.
 */
package com.quameza.clean.memory.security.speed.ptoes;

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
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CacheNode;
import com.quameza.clean.memory.security.speed.bean.CacheNode.CacheType;
import com.quameza.clean.memory.security.speed.bean.CacheNode.SelectState;
import com.quameza.clean.memory.security.speed.bean.SizeComparator;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;
import com.quameza.clean.memory.security.speed.model2.LongValue;
import com.quameza.clean.memory.security.speed.notification.OverheatNotifier;
import com.fw.basemodules.ad.task.ScheduledTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bound service that scans for junk files and app caches; state starts IDLE and at most one scan
 * task is held at a time.
 */
public class AgCS extends Service {

    /** Receives the scan's progress; calls come from the scan thread and the main thread. */
    public interface ScanCallback {
        /**
         * Called on the scan thread before any app is queried, with the full installed list, so
         * progress can be sized to appList.size().
         */
        void onScanStarted(List<ApplicationInfo> appList);

        /**
         * numScanned is processedCount during the app and memory stages and fileCount during the
         * file walk; sizeScanned is the running scannedSize.
         */
        void onItemScanned(int numScanned, long sizeScanned, CacheNode item);

        /**
         * Called after the latch wait and the largest-cache save, before process memory is read.
         */
        void onAppScanFinished();

        /**
         * Called last, after the results are saved and the state is back to IDLE.
         */
        void onScanFinished(long scanned);
    }

    /**
     * SCANNING while a ScanTask runs; CLEANING from prepareClean until a CleanTask finishes.
     */
    enum CleanerState { IDLE, SCANNING, CLEANING }

    /**
     * Returned by onBind; a bound client reaches the service through getService or the service
     * field.
     */
    public static class CleanBinder extends Binder {
        public final AgCS service;

        CleanBinder(AgCS service) {
            this.service = service;
        }

        public AgCS getService() {
            return service;
        }
    }

    /**
     * Reflected getPackageSizeInfo; when it is null, every invoke in ScanTask throws and the app
     * is counted as done with no size.
     */
    Method getPackageSizeMethod;

    /**
     * Package names read from the preferences; null when none are stored or the reflection in
     * onCreate failed first.
     */
    List appsToCheck;

    int appCount;

    /**
     * Adds internal and external cache bytes, for example 2048 + 512 = 2560; a failed query gives
     * 0, and an exception such as null stats is swallowed.
     */
    @SuppressLint("NewApi")
    final static long sumCacheSize(PackageStats stats, boolean succeeded) {
        long cache = 0;
        try {
            if (succeeded) {
                cache += stats.cacheSize;
                // externalCacheSize is only read from API 11 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cache += stats.externalCacheSize;
                }
            }
        } catch (Exception e) {
            // intentionally supress
        }

        return cache;
    }

	private CleanBinder binder;

	CleanerState state;
	
	/**
	 * The binder is made once, so every bind returns the same object.
	 */
	public AgCS() {
		state = CleanerState.IDLE;
		binder = new CleanBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Created in onCreate, on the main thread, so every PackageSizeRunnable runs there one at a
	 * time.
	 */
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

    /**
     * Reflected freeStorageAndNotify; CleanTask frees app caches only when it is not null.
     */
    Method freeStorageMethod;

    /**
     * Running byte total across all three scan stages; observer threads add to it under the
     * service lock.
     */
    public long scannedSize = 0L;

    // creates the cache entry of an app; system apps, this app and a few listed apps are marked as protected
    CacheNode createAppCacheItem(ApplicationInfo info) {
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
        CacheNode item = new CacheNode(this, info.packageName, CacheType.APP_SYSTEM_CACHE, 0L, SelectState.INVERT, false);
        item.appType = appType;
        item.protectedApp = protectedApp;
        return item;
    }

    // queries the package size after a random delay of 100 to 1099 ms
    void postPackageSizeQuery(CacheNode item) {
        int delay = new Random().nextInt(1000) + 100;
        // The latch count for an app is released only when this runnable fires, so each app's
        // result reaches the waiting scan 100 to 1099 ms late.
        handler.postDelayed(new PackageSizeRunnable(this, item), delay);
    }

    /**
     * Starts the walk at depth 0.
     */
    void scanDirectory(CacheNode item, File fp) {
        scanDirectory(item, fp, 0);
    }

    // stores the package name of the watched app with the largest cache
    void saveLargestCacheApp(CacheNode item) {
        // Needs a loaded watch list and at least one child, since child 0 is read below.
        if (appsToCheck != null && !appsToCheck.isEmpty() && item.getChildCount() != 0) {
            if (item.children != null && item.children.size() > 1) {
                // SizeComparator decides which child ends up at index 0.
                Collections.sort(item.children, new SizeComparator(item));
            }
            // The name is stored only when the top child after sorting is one of the watched
            // packages.
            String packageName = item.getChild(0).originalPath;
            if (appsToCheck.contains(packageName)) {
                // commit() writes synchronously, on the calling thread.
                getSharedPreferences("CleanAndroid", MODE_PRIVATE).edit()
                        .putString("app_package_name_of_largest_cache", packageName).commit();
            }
        }
    }

    /**
     * Compares against Environment.MEDIA_MOUNTED, so read-only media counts as not mounted.
     */
    static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Apps whose size stage has ended, counted on the main thread; reset at each scan.
     */
    int processedCount;

    private void scanDirectory(CacheNode item, File fp, int depth) {
        // Directories at depths 0 to maxDepth (4) are listed, but subfolders are entered only
        // below 4, so at most five levels are read.
        if (fp != null && fp.exists() && depth <= maxDepth && item != null) {
            // listFiles gives null for unreadable folders, which ends that branch.
            File[] fps = fp.listFiles();
            if (fps == null || fps.length == 0) {
                return;
            }

            for (File f : fps) {
                if (f == null || !f.exists())
                    continue;
                // Everything that is not a plain file is treated as a folder to descend into.
                if (f.isFile()) {
                    String name = f.getName();
                    String path = f.getPath();

                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path))
                        continue;

                    // Thumbnails are matched before the hidden-path check, which would skip them
                    // for the "/." in their path; empty thumbnails fall through and are skipped
                    // there.
                    if (path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/.thumbnails") && f.length() > 0) {
                        addFileEntry(item, CacheType.PHOTO_THUMBNAILS, f);
                        continue;
                    }

                    // Skips any path with a dot-prefixed segment, including every file under a
                    // hidden folder.
                    if (path.contains("/.")) {// hidden files
                        continue;
                    }

                    // Checked before the extensions, so an empty .log file counts as EMPTY_FILE.
                    if (f.length() == 0L) {
                        addFileEntry(item, CacheType.EMPTY_FILE, f);
                        continue;
                    }

                    // The match is case-sensitive, so "a.LOG" is not caught; a file matching no
                    // rule here is left out of the results.
                    if (name.endsWith(".log")) {
                        addFileEntry(item, CacheType.LOG_FILE, f);
                        continue;
                    }

                    if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                        addFileEntry(item, CacheType.TMP_FILE, f);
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

    /**
     * Builds a leaf with the file's size and absolute path; CleanTask later deletes the file by
     * that path.
     */
    private void addFileEntry(CacheNode item, CacheType type, File f) {
        CacheNode fileNode = new CacheNode(this,f.getName(), type, f.length(), SelectState.INVERT, false);
        fileNode.path = f.getAbsolutePath();

        // Thumbnails have their own summary row; the other junk files count as cache junk.
        (type == CacheType.PHOTO_THUMBNAILS ? thumbnailNode : item).addChild(fileNode);

        // Running totals for the listener: starting from the app stage's total, files of 10 and
        // 30 bytes add 40 to it.
        scannedSize += fileNode.totalSize;
        // Counts every file entry, thumbnails included, and serves as numScanned in the file
        // stage.
        fileCount++;

        if (callback != null) {
            callback.onItemScanned(fileCount, scannedSize, fileNode);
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

    /**
     * Seconds the scan waits for all app sizes before moving on with the results it has.
     */
    final private int timeout = 300;

    /**
     * One count per installed app, made fresh by each ScanTask and released by
     * PackageSizeRunnable.
     */
    public CountDownLatch latch;

    /**
     * The parent nodes of the last finished scan; a scan clears the list when it starts and fills
     * it only when it completes.
     */
    public final List<CacheNode> items = new ArrayList<>();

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

    /**
     * Any clean or scan already running is cancelled before a new thread starts, so only one task
     * holds the shared counters.
     */
    public final void startScan() {
        // start task
        cancelClean();
        stopScan();

        state = CleanerState.IDLE;

        if (scanTask == null) {
            scanTask = new ScanTask(this);
            state = CleanerState.SCANNING;
            scanTask.execute();
        }
    }

    // stop
    public final void stopScan() {
        state = CleanerState.IDLE;
        if (scanTask != null) {
            // Interrupting wakes a scan blocked on the latch, and its run then returns without
            // storing results.
            scanTask.cancelTask();
            scanTask = null;
        }
    }

    /**
     * A CleanTask assigned here is what cancelClean stops.
     */
    public CleanTask cleanTask;

    public final void cancelClean() {
        state = CleanerState.IDLE;

        // cancelTask only sets the flag; the clean stops at its next child check and skips the
        // cache free and process kill.
        if (cleanTask != null) {
            cleanTask.cancelTask();
            cleanTask = null;
        }
    }

    /**
     * Reset to 0 by each scan.
     */
    int fileCount = 0;

    public ScanCallback callback; // listener to update ui

    public final boolean isScanning() {
        // state is never null here because the constructor sets it.
        return state.equals(CleanerState.SCANNING);
    }

    @SuppressWarnings("deprecation")
    public static boolean hasClearCachePermission(Context c) {
        // Checks the permission for this app's own pid and uid.
        int rv = c.checkPermission("android.permission.CLEAR_APP_CACHE", android.os.Process.myPid(), android.os.Process.myUid());
        // The permission is checked for this process's pid and uid.
        return rv == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both tasks are cancelled and the listener dropped so no progress reaches the UI after
        // destroy.
        stopScan();

        cancelClean();

        // Clearing the listener stops a task that is still finishing from calling into a screen
        // that is gone.
        callback = null;
    }

    // Parent of the gallery thumbnails found by the file walk of the current scan.
    CacheNode thumbnailNode;

    // Prepares cleaning of the last scan's items: a running scan is stopped first.
    public final void prepareClean() {
        // The last scan's items stay in place; stopScan does not clear them.
        stopScan();
        // From here until the clean ends, startMonitoring will not start a scan, which would clear
        // the items being cleaned.
        state = CleanerState.CLEANING;
    }

    // Called when the screen goes away: a running scan ends, a clean carries on.
    public final void stop() {
        // The state goes back to IDLE even if a clean was prepared.
        stopScan();
    }

    // Runs a quiet scan when none is running; its end stores the sizes and posts the junk size.
    // Beside it the overheat check runs (every 5 minutes, up to 12 times) unless one is running.
    public final void startMonitoring() {
        // A scan is only started from IDLE, since starting one while cleaning would clear items.
        if (!isScanning() && state != CleanerState.CLEANING) {
            startScan();
        }
        if (FormatUtils.isOverheatReminderEnabled(this) && overheatTask.state != 1) {
            // Set before the check starts, so a second call made meanwhile does not start another.
            overheatTask.state = 1;
            OverheatNotifier.showOverheatNotification(getApplicationContext(), overheatTask, 12);
        }
    }

    // The overheat check's state: 1 while it runs, 2 once it posted, 0 when it gave up.
    static final ScheduledTask overheatTask = new ScheduledTask();

    // Stores the scan's results where the clean screen and the home read them.
    void saveScanResults(CacheNode cacheNode, CacheNode memoryNode) {
        // Only direct children of cacheNode are counted, so this is the empty files found by the
        // file walk.
        int emptyFiles = 0;
        for (int i = 0; i < cacheNode.getChildCount(); i++) {
            if (cacheNode.getChild(i).type == CacheType.EMPTY_FILE) {
                emptyFiles++;
            }
        }
        // thumbnailNode must have been made by this scan; apply stores the values in the
        // background.
        getSharedPreferences("CleanAndroid", MODE_PRIVATE).edit()
                .putLong("scanned_junk_size", scannedSize)
                .putLong("scanned_sys_cache_size", cacheNode.totalSize)
                .putLong("scanned_process_cache_size", memoryNode.totalSize)
                .putLong("scanned_thumbnail_size", thumbnailNode.totalSize)
                .putInt("scanned_empty_files_count", emptyFiles)
                .putBoolean("is_scan_complete", true).apply();
        // A scan that found nothing posts no event and leaves the clean-needed flag as it was.
        if (scannedSize > 0) {
            FormatUtils.setCleanNeeded(this, true);
            EventBus.getDefault().post(new LongValue(scannedSize));
        }
    }

    /**
     * Scan order: app caches (one latch count per app, released by PackageSizeRunnable or the
     * screen's timeout), process memory, then the files under external storage.
     */
    static final class ScanTask extends Thread {
        final AgCS service;
        volatile boolean cancelled;

        ScanTask(AgCS service) {
            this.service = service;
        }

        void execute() {
            start();
        }

        /**
         * The interrupt breaks the latch wait; the file walk does not check the flag and runs to
         * the end before its results are dropped.
         */
        void cancelTask() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            final AgCS cs = service;
            List<ApplicationInfo> apps = cs.getPackageManager().getInstalledApplications(0);
            final CacheNode cacheNode = new CacheNode(cs, cs.getString(R.string.cache_junk), CacheType.APP_SYSTEM_CACHE, 0L, SelectState.INVERT, true);
            CacheNode memoryNode = new CacheNode(cs, cs.getString(R.string.memory_junk), CacheType.PROCESS_MEMORY, 0L, SelectState.INVERT, true);
            cs.thumbnailNode = new CacheNode(cs, cs.getString(R.string.gallery_thumbnails), CacheType.PHOTO_THUMBNAILS, 0L, SelectState.INVERT, true);
            // Counters and items are reset before onScanStarted, so the listener never sees the
            // previous scan's figures.
            cs.scannedSize = 0L;
            cs.processedCount = 0;
            cs.fileCount = 0;
            cs.items.clear();
            // With no installed apps the count is 0 and the wait returns at once.
            cs.latch = new CountDownLatch(apps.size());
            if (cs.callback != null) {
                cs.callback.onScanStarted(apps);
            }
            for (ApplicationInfo info : apps) {
                final CacheNode node = cs.createAppCacheItem(info);
                try {
                    // The observer is called back on a binder thread, so several apps' results can
                    // arrive at the same time.
                    cs.getPackageSizeMethod.invoke(cs.getPackageManager(), info.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            // The lock on the service keeps concurrent observers from losing
                            // updates to scannedSize and cacheNode's children.
                            synchronized (cs) {
                                node.totalSize = sumCacheSize(stats, succeeded);
                                // Apps with no cache are not listed but still release their latch
                                // count.
                                if (node.totalSize > 0) {
                                    cacheNode.addChild(node);
                                    cs.scannedSize += node.totalSize;
                                }
                            }
                            // Success and failure both post the runnable, so each app releases one
                            // count; an app whose observer never fires holds the scan until the
                            // 300-second wait ends.
                            cs.postPackageSizeQuery(node);
                        }
                    });
                } catch (Exception e) {
                    // No size can be read: the app still counts as done.
                    cs.postPackageSizeQuery(node);
                }
            }
            try {
                // The wait's result is ignored, so on timeout the scan goes on with the apps that
                // answered.
                cs.latch.await(cs.timeout, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (cancelled) {
                return;
            }
            cs.saveLargestCacheApp(cacheNode);
            if (cs.callback != null) {
                cs.callback.onAppScanFinished();
            }

            // Each entry of the returned map becomes a process-memory child keyed by the map's
            // key.
            Map<String, Long> memory = MemoryManager.getRunningAppsMemory(cs, null);
            for (Map.Entry<String, Long> e : memory.entrySet()) {
                memoryNode.addChild(new CacheNode(cs, e.getKey(), CacheType.PROCESS_MEMORY, e.getValue(), SelectState.INVERT, false));
            }
            synchronized (cs) {
                // memoryNode's total is added under the same lock the observers use.
                cs.scannedSize += memoryNode.totalSize;
            }
            if (cs.callback != null) {
                cs.callback.onItemScanned(cs.processedCount, cs.scannedSize, memoryNode);
            }

            if (isExternalStorageMounted()) {
                // Junk files go under cacheNode, and thumbnails go under thumbnailNode.
                cs.scanDirectory(cacheNode, Environment.getExternalStorageDirectory());
            }
            if (cancelled) {
                return;
            }
            // The clean screen reads the parents in this order: cache, thumbnails, memory.
            cs.items.add(cacheNode);
            cs.items.add(cs.thumbnailNode);
            cs.items.add(memoryNode);
            cs.saveScanResults(cacheNode, memoryNode);
            // Clearing scanTask lets onStartCommand start the next scan.
            cs.state = CleanerState.IDLE;
            cs.scanTask = null;
            if (cs.callback != null) {
                cs.callback.onScanFinished(cs.scannedSize);
            }
        }
    }

    /**
     * Deletes the junk files found by the last scan, frees the app caches and ends the processes
     * that were counted as memory junk.
     */
    public final class CleanTask extends Thread {
        volatile boolean cancelled;

        public void execute() {
            start();
        }

        void cancelTask() {
            cancelled = true;
        }

        @Override
        public void run() {
            Set<String> processes = new HashSet<>();
            // A copy of items is walked, so clearing the list elsewhere does not disturb this
            // loop.
            for (CacheNode parent : new ArrayList<>(items)) {
                for (int i = 0; i < parent.getChildCount() && !cancelled; i++) {
                    CacheNode child = parent.getChild(i);
                    // Process entries are collected to be killed, and app cache entries are left
                    // for the free below; every other child is a file and is deleted by path, with
                    // any failure ignored.
                    if (child.type == CacheType.PROCESS_MEMORY) {
                        processes.add(child.originalPath);
                    } else if (child.type != CacheType.APP_SYSTEM_CACHE) {
                        new File(child.path).delete();
                    }
                }
            }
            if (cancelled) {
                return;
            }
            // Asking for Long.MAX_VALUE bytes makes the system free as much app cache as it can.
            if (freeStorageMethod != null && hasClearCachePermission(AgCS.this)) {
                try {
                    freeStorageMethod.invoke(getPackageManager(), Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MemoryManager.killProcesses(AgCS.this, processes);
            // Items are cleared so a second clean does nothing until a new scan has run.
            items.clear();
            state = CleanerState.IDLE;
            cleanTask = null;
        }
    }

    /**
     * Counts one processed node, reports progress to any listener, then releases one latch count so a
     * waiter can continue.
     */
    static final class PackageSizeRunnable implements Runnable {
        final AgCS service;
        final CacheNode node;

        PackageSizeRunnable(AgCS cs, CacheNode cacheNode) {
            service = cs;
            node = cacheNode;
        }

        @Override
        public final void run() {
            // Runs on the main thread through the handler.
            service.processedCount = service.processedCount + 1;
            // An app the screen's timeout already released is not reported after the app stage.
            if (service.callback != null && service.latch.getCount() > 0) {
                service.callback.onItemScanned(service.processedCount, service.scannedSize, node);
            }

            synchronized (service.latch) {
                service.latch.countDown();
            }
        }
    }
}
