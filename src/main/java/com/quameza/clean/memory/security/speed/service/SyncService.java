/*
 * Runs background sync work each time it is started. The online log is reported at most once per
 * ten minutes, with the time recorded before the report. App usage is then synced and analytics
 * refreshed. Last, a SyncRunnable over the cache store is handed to a new thread pool.
 */
package com.quameza.clean.memory.security.speed.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quameza.clean.memory.security.speed.model.CacheDataStore;
import com.quameza.clean.memory.security.speed.model.SyncRunnable;
import com.quameza.clean.memory.security.speed.utils.AnalyticsHelper;
import com.quameza.clean.memory.security.speed.utils.AppUsageTracker;
import com.fw.basemodules.online.OnlineLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);

        long lastReq = sp.getLong("ONLINE_LOG_LAST_TIME", 0L);
        // 10 * 60 * 1000 is 600000 ms; with no saved time the default 0 makes the first call
        // report.
        if (System.currentTimeMillis() - lastReq > 10 * 60 * 1000) {
            // The time is saved before reporting, so a failed report still waits the full
            // interval.
            sp.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();
            OnlineLog.report(this, new OnlineLogCallback(this, this));
        }
        AppUsageTracker.sync(this, null);
        AnalyticsHelper.getInstance(getApplicationContext()).refresh();
        CacheDataStore cacheStore = CacheDataStore.getInstance(this);
        ExecutorService executor = Executors.newCachedThreadPool();
        // The runnable runs on a separate thread and may outlive onHandleIntent, which returns
        // right away.
        executor.execute(new SyncRunnable(cacheStore));

    }
}
