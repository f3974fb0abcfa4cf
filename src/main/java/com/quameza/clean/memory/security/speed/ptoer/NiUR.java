package com.quameza.clean.memory.security.speed.ptoer;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.ad.AdRemindThread;
import com.quameza.clean.memory.security.speed.adcache.AdClickStore;
import com.quameza.clean.memory.security.speed.appcache.ApkRemindThread;
import com.quameza.clean.memory.security.speed.appcache.CacheRemindThread;
import com.quameza.clean.memory.security.speed.bean.AppBean;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model2.AppAddedEvent;
import com.quameza.clean.memory.security.speed.model2.AppRemovedEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationMonitorService;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NiUR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only PACKAGE_ADDED and PACKAGE_REMOVED pass, compared ignoring case. A null intent or
        // any other action returns at once.
        if (intent == null
                || (!Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())
                && !Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent
                .getAction()))) {
            return;
        }

        if (intent.getData() == null) {
            return;
        }

        // The data string has the form "package:<name>". substring(8) drops the eight characters
        // of "package:", so "package:com.example.app" gives "com.example.app".
        String packageStr = intent.getData().toString();
        if (!packageStr.startsWith("package:")) {
            return;
        }
        String pkg = packageStr.substring(8);
        // Broadcasts for this one package are ignored for both install and removal.
        if ("com.fw.appshare".equals(pkg)) {
            return;
        }

        try {
            if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {

                if (!packageStr.startsWith("package:")) {
                    return;
                }
                String packageName = packageStr.substring(8);

                // 广告槽位安装提醒
                AdClickStore adClickStore = AdClickStore.getInstance(context);
                // sqlEscapeString wraps the name in single quotes and doubles any quote inside it,
                // so the selection reads pkg='com.example.app'.
                Cursor c = adClickStore.queryClicks("pkg=" + DatabaseUtils.sqlEscapeString(packageName));

                AdClickStore.AdClickRecord record = null;
                if (c != null) {
                    // Only the first matching click row is read, even when several exist.
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        record = new AdClickStore.AdClickRecord();
                        record.viewId = c.getInt(c
                                .getColumnIndexOrThrow("view_id"));
                        record.position = c.getInt(c
                                .getColumnIndexOrThrow("position"));
                        record.adKey = c.getString(c
                                .getColumnIndexOrThrow("ad_key"));
                        record.pkg = c.getString(c
                                .getColumnIndexOrThrow("pkg"));
                        record.clickTime = c.getLong(c
                                .getColumnIndexOrThrow("click_time"));

                    }
                    c.close();
                }
                if (record != null) {
                    // curSec is milliseconds divided by 1000, so clickTime is compared in seconds.
                    // For example, a clickTime of 1000000 at curSec 1003000 gives 3000 < 3600, and
                    // the reminder starts. At 1004000 the difference is 4000, so no reminder. A
                    // clickTime of 0 never starts one.
                    Long curSec = System.currentTimeMillis() / 1000;

                    if (record != null
                            && record.clickTime != 0
                            && curSec - record.clickTime < 3600L) {
                        new AdRemindThread(context, record.adKey,
                                record.viewId,
                                record.position,record.pkg).start();
                    }
                    // 删除此条记录。无需再监听变动。
                    AdClickStore.getInstance(context).deleteClicks(
                         "pkg=" + DatabaseUtils.sqlEscapeString(record.pkg));
                }

                // 新安装包时刷新数据库
                AppBean appBean = PackageHelper.getAppInfo(context, packageName);
                // When no AppBean comes back, the reminder, the table write and AppAddedEvent are
                // all skipped.
                if (appBean != null) {
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    ApkRemindThread apkRemindThread = new ApkRemindThread(context, packageName);
                    apkRemindThread.start();

                    Cursor cursor = context.getContentResolver().query(
                            AppsProvider.contentUri, null,
                            "PACKAGE_NAME=?", new String[]{packageName}, null);
                    // With exactly one row, it is updated in place. APP_NAME, APP_TYPE,
                    // IS_CLEAN_WHITE and the intercept flag keep their stored values. The
                    // uninstalled flag is cleared and APP_UPDATE_TYPE is set to 1.
                    if (cursor != null && cursor.getCount() == 1) {
                        ContentValues cv = new ContentValues();
                        cv.put("APP_VERSION", appBean.versionName);
                        cv.put("APP_SIZE", appBean.sizeText);
                        cv.put("APP_LAST_MODI_VALUE",
                                appBean.lastModified);
                        cv.put("APP_LAST_MODI",
                                appBean.lastModifiedText);
                        cv.put("APP_SIZE_VALUE",
                                appBean.size);
                        cv.put("APP_APK_PATH",
                                appBean.apkPath);
                        cv.put("APP_IS_UNINSTALL", 0);
                        cv.put("APP_UPDATE_TYPE", 1);
                        context.getContentResolver().update(
                                AppsProvider.contentUri, cv,
                                "PACKAGE_NAME=?", new String[]{packageName});
                    } else if (cursor != null && cursor.getCount() > 1) {
                        // With duplicate rows, the whitelist and intercept flags are taken from
                        // the first row. Every row for the package is then deleted and a single
                        // new row is inserted, so the duplicates collapse to one.
                        cursor.moveToFirst();
                        int isWhite = cursor.getInt(cursor.getColumnIndex("IS_CLEAN_WHITE"));
                        int appIsInterceptNotification = cursor.getInt(cursor.getColumnIndex("APP_IS_INTERCEPT_NOTIFICATION"));
                        context.getContentResolver().delete(
                                AppsProvider.contentUri,
                                "PACKAGE_NAME=?", new String[]{packageName});
                        ContentValues cv = new ContentValues();
                        cv.put("APP_NAME", appBean.appName);
                        cv.put("PACKAGE_NAME", appBean.packageName);
                        cv.put("APP_VERSION", appBean.versionName);
                        cv.put("APP_SIZE", appBean.sizeText);
                        cv.put("APP_LAST_MODI_VALUE",
                                appBean.lastModified);
                        cv.put("APP_LAST_MODI",
                                appBean.lastModifiedText);
                        cv.put("APP_SIZE_VALUE",
                                appBean.size);
                        cv.put("APP_APK_PATH",
                                appBean.apkPath);
                        cv.put("APP_TYPE", appBean.appType);
                        cv.put("APP_IS_UNINSTALL", 0);
                        cv.put("IS_CLEAN_WHITE", isWhite);
                        cv.put("APP_UPDATE_TYPE", 1);
                        cv.put("APP_IS_INTERCEPT_NOTIFICATION", appIsInterceptNotification);
                        context.getContentResolver().insert(
                                AppsProvider.contentUri, cv);
                    } else {
                        // With no row or a null cursor, a new row is inserted. It is not
                        // whitelisted, has APP_UPDATE_TYPE 0, and takes its intercept flag from
                        // PackageHelper.isNotificationIntercepted, stored as 1 or 0.
                        ContentValues cv = new ContentValues();
                        cv.put("APP_NAME", appBean.appName);
                        cv.put("PACKAGE_NAME", appBean.packageName);
                        cv.put("APP_VERSION", appBean.versionName);
                        cv.put("APP_SIZE", appBean.sizeText);
                        cv.put("APP_LAST_MODI_VALUE",
                                appBean.lastModified);
                        cv.put("APP_LAST_MODI",
                                appBean.lastModifiedText);
                        cv.put("APP_SIZE_VALUE",
                                appBean.size);
                        cv.put("APP_APK_PATH",
                                appBean.apkPath);
                        cv.put("APP_TYPE", appBean.appType);
                        cv.put("APP_IS_UNINSTALL", 0);
                        cv.put("IS_CLEAN_WHITE", 0);
                        cv.put("APP_UPDATE_TYPE", 0);
                        boolean appTakesFlag = PackageHelper.isNotificationIntercepted(context, appBean.packageName);
                        cv.put("APP_IS_INTERCEPT_NOTIFICATION", appTakesFlag ? 1
                                : 0);
                        context.getContentResolver().insert(
                                AppsProvider.contentUri, cv);
                    }
                    if(cursor != null){
                        cursor.close();
                    }

                    // Posted after the table write, and only when an AppBean was found.
                    EventBus.getDefault().post(new AppAddedEvent());
                }

            } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent
                    .getAction())) {
                // 删除包时进行APP的缓存提醒
                boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // When EXTRA_REPLACING is set the app is being updated, so no cache reminder is
                // started. The row is still marked uninstalled below. The PACKAGE_ADDED broadcast
                // that follows an update takes the one-row branch above and sets APP_IS_UNINSTALL
                // back to 0.
                if(!isUpdate){
                    CacheRemindThread cacheRemindThread = new CacheRemindThread(context, pkg);
                    cacheRemindThread.start();
                }
                // 删除包时刷新数据库
                ContentValues cv = new ContentValues();
                // The row is flagged, not deleted. Its whitelist and intercept flags therefore
                // survive a reinstall through the one-row update branch.
                cv.put("APP_IS_UNINSTALL", 1);
                context.getContentResolver().update(AppsProvider.contentUri,
                        cv, "PACKAGE_NAME=?", new String[]{pkg});
                EventBus.getDefault().post(new AppRemovedEvent());

                // Both notification clean-ups and the aggregate refresh run only on API 18 and
                // later.
                if (Build.VERSION.SDK_INT >= 18) {
                // 移除通知栏程序移除的应用的通知
                removeNotificationsForPackage(pkg);
                // 移除数据库中应用包名的通知
                    try {
                        String where ="pkg = ?";
                        // A failed delete is printed and does not stop the aggregate refresh
                        // below.
                        context.getContentResolver().delete(NotificationProvider.contentUri, where, new String[]{pkg});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                NotificationUtils.notifyAggregateUpdate(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除通知栏程序移除的应用的通知
     */
    private static void removeNotificationsForPackage(String notificationPackageName) {
        // A cache key matches when the package name appears anywhere in it. Matching keys are
        // gathered first and removed after the loop, so the map is not changed while its entry set
        // is being iterated. A null or empty cache, or an empty name, removes nothing.
        List<String> removeNotificationsId = new ArrayList<>();
        if (NotificationMonitorService.notificationCache != null && !NotificationMonitorService.notificationCache.isEmpty() && !TextUtils.isEmpty(notificationPackageName)) {
            for (Map.Entry<String, ?> entry : NotificationMonitorService.notificationCache.entrySet()) {
                String key = entry.getKey();
                if (key.contains(notificationPackageName)) {
                    removeNotificationsId.add(key);
                }
            }
            if (!removeNotificationsId.isEmpty()) {
                for (String entry : removeNotificationsId) {
                    NotificationMonitorService.notificationCache.remove(entry);
                }
            }
        }
    }


}
