/*
 * Runs a fixed sequence of background housekeeping and sync jobs each time an intent arrives, on
 * the IntentService worker thread, so blocking network calls and the sleep below stay off the main
 * thread. The sequence is a throttled online-log upload, reach tracking, an app-list refresh,
 * cache-key and database setup, a notification config fetch with rule sync, a periodic purge of
 * stored notification rows, and a one-time user-info upload. Timing state is kept in the
 * "CleanAndroid", "notification" and default shared preferences, which is what lets separate
 * intents skip work done recently.
 */
package com.quameza.clean.memory.security.speed.ptoes;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.api.UserInfoUploader;
import com.quameza.clean.memory.security.speed.appcache.AppCacheUtils;
import com.quameza.clean.memory.security.speed.device.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppListManager;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.ConfigRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.QueryRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.RuleSync;
import com.fw.basemodules.report.OnlineLogger;
import com.fw.basemodules.utils.DeviceInfo;
import com.fw.basemodules.utils.DeviceUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiSS extends IntentService{

    public SiSS(){
        // The IntentService uses this string as the name of its worker thread.
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = getSharedPreferences("CleanAndroid", MODE_PRIVATE);
        long lastSendLogTime = sharedPreferences.getLong("ONLINE_LOG_LAST_TIME", 0);
        long nowTime = System.currentTimeMillis();

        // 距上次记录超过10分钟时执行
        if (nowTime - lastSendLogTime > 10 * 60 * 1000) {
            // The timestamp is saved before the upload is started, so a slow or failed upload
            // still blocks another attempt for the next ten minutes.
            sharedPreferences.edit().putLong("ONLINE_LOG_LAST_TIME", System.currentTimeMillis()).apply();

            DeviceUtils.load(this, new DeviceUtils.Callback() {
                @Override
                public void onLoaded() {
                    OnlineLogger.upload(SiSS.this);
                }
            });
        }

        // Unlike the upload above, this runs on every intent, whatever the throttle decided.
        OnlineLogger.record(this, null);

        if (AnalyticsTracker.isReachDue()) AnalyticsTracker.getInstance(getApplicationContext()).trackReach();

        AppListManager.getInstance(this).refreshInBackground();

        AppCacheUtils.initCipherKeys();
        AppCacheUtils.copyInstallDb(this);

        // 检测通知栏switch开关是否开启
        if (NotificationUtils.isQuietNotifications(this)) {

            SharedPreferences notificationPrefs = getSharedPreferences("notification", MODE_PRIVATE);

            long switchLastTime = notificationPrefs.getLong("last_switch_time", 0);
            long switchInterval = notificationPrefs.getLong("switch_timeout", 0);

            int switchOn = notificationPrefs.getInt("switch_on", 0);

            // With nothing saved, both values read as 0, so the first run always fetches. For
            // example, with a saved timeout of 3600000 and a last fetch 1000 ms ago, the fetch is
            // skipped and the cached switch_on decides the rule sync.
            if (System.currentTimeMillis() - switchLastTime > switchInterval) {
                ConfigRequest request = new ConfigRequest( this );
                String syncData = (String) request.execute();
                // A null or empty response skips parsing and leaves the saved values and timestamp
                // unchanged, so the next intent tries the fetch again.
                if (!TextUtils.isEmpty(syncData)) {
                    try {
                        JSONObject object = new JSONObject(syncData);
                        JSONObject dataObject = object.optJSONObject( "data" );
                        if (dataObject != null) {
                            // optInt and optLong return 0 for missing keys, so an absent "timeout"
                            // is saved as 0 and makes every later intent fetch again.
                            switchOn = dataObject.optInt( "switch" );
                            switchInterval = dataObject.optLong( "timeout" );
                            if (RuleSync.isNotificationEnabled( this, switchOn )) {
                                RuleSync.syncRules( this, QueryRequest.typeFirst, RuleSync.buildPackageRequest( DeviceUtils.getClientInfo( this ) ) );// 加载规则
                            }

                            // The config is persisted only when a "data" object was present, and
                            // only after the rule sync has returned.
                            notificationPrefs.edit().putInt( "switch_on", switchOn )
                                    .putLong( "switch_timeout", switchInterval )
                                    .putLong( "last_switch_time", System.currentTimeMillis() ).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Inside the interval, the switch value saved by the last successful fetch is
                // reused without a request.
                if (RuleSync.isNotificationEnabled( this, switchOn )) {
                    RuleSync.syncRules( this, QueryRequest.typeFirst, RuleSync.buildPackageRequest( DeviceUtils.getClientInfo( this ) ) );// 加载规则
                }
            }
        }

        // 检测通知栏屏蔽消息是否需要清除
        SharedPreferences notificationPrefs = getSharedPreferences("notification", MODE_PRIVATE);

        long lastRemoveTime = notificationPrefs.getLong("last_delete_block_notification_time", 0L);

        // With no purge recorded yet, the first-run time is the baseline, so the first purge waits
        // three days after first run.
        if (lastRemoveTime == 0L) {
            lastRemoveTime = DeviceInfo.getInstance(getApplicationContext()).getFirstRunTime();
        }

        if (System.currentTimeMillis() - lastRemoveTime > 3 * 24 * 60 * 60 * 1000L) {
            try {
                // The filter matches rows flagged block or appblock, and rows of the aggregate
                // type.
                String whereString = "block = 1 OR appblock = 1 OR type = " + NotificationEntry.TYPE_AGGREGATE;

                int deleteCount = getContentResolver().delete(NotificationProvider.contentUri,
                        whereString,
                        null);

                // The timestamp only moves on when rows were deleted; if nothing matched, the
                // three-day check passes again on every later intent.
                if (deleteCount > 0) {
                    notificationPrefs.edit().putLong("last_delete_block_notification_time", System.currentTimeMillis()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to true, so the upload runs on the first intent after install.
        boolean isSend = sp.getBoolean("is_send_user_info", true);
        if (isSend) {
            try {
                // This ten-second pause holds the worker thread, delaying any intents queued
                // behind this one.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the row count is used, so the sort order has no effect on the result.
            Cursor cursor = getContentResolver().query(AppsProvider.contentUri, null, "(APP_TYPE = 1) AND (APP_IS_UNINSTALL != 1)", null, "APP_NAME COLLATE LOCALIZED ASC ");
            int appSize = 0;
            if(cursor != null){
                appSize = cursor.getCount();
                cursor.close();
            }
            Locale locale = FormatUtils.getLocale(getApplication());
            if (locale == null) locale = Locale.getDefault(); // no language picked: the system one
            // Joins language and country, for example "en_US"; an empty country gives "en_".
            String lang = locale.getLanguage() + "_"
                    + locale.getCountry();
            JSONArray apiResultRequest = new JSONArray();
            JSONObject apiParams = new JSONObject();
            String source = DeviceInfo.getInstance(getApplicationContext()).getSource();
            long installTime = DeviceInfo.getInstance(getApplicationContext()).getInstallTime();
            try {
                apiParams.put("lang", lang);
                apiParams.put("appsnum", appSize);
                apiParams.put("source", source);
                apiParams.put("it", installTime);
                // The payload is a JSON array holding this single object.
                apiResultRequest.put(apiParams);
                UserInfoUploader uploader = new UserInfoUploader(getApplicationContext(), apiResultRequest);
                uploader.send();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The flag is cleared even when JSONException was caught, so the send is tried only once.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .edit().putBoolean("is_send_user_info",false).apply();
        }

    }
}
