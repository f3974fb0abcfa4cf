/*
 * Helpers behind the notification-cleaning screens. They keep the quiet-notifications switch and
 * the whitelist in the "CleanAndroid" preferences, check that this app is an enabled notification
 * listener, and open, delete or clear captured notifications. Each of those actions updates three
 * stores in order: the cache on NotificationMonitorService, the rows behind NotificationProvider,
 * and finally the aggregate notification, so the notification reflects rows that have already
 * changed. notifyAggregateUpdate reports changes both through a package-scoped broadcast and
 * through the default EventBus.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class NotificationUtils {
    public static boolean isQuietNotifications(Context context) {
        // Defaults to true when the switch has never been saved.
        return context.getSharedPreferences("CleanAndroid", 0).getBoolean("quiet_notifications_switch", true);
    }

    public static void setQuietNotifications(Context context, boolean enable) {
        context.getSharedPreferences("CleanAndroid", 0).edit().putBoolean("quiet_notifications_switch", enable).apply();
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        boolean enabled = false;
        String pkgName = context.getPackageName();
        // The setting holds flattened component names joined by colons, for example
        // "pkg/.Svc:other/.X". The match below compares only the package, so any listener
        // component of this app counts.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            for (String name : flat.split(":")) {
                ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    enabled = true;
                    break;
                }
            }
        }
        return enabled;
    }

    public static void clickNotification(Context context, String packageName, int rowId, int nid, long time, boolean seekToContentIntent) {
        boolean success = false;
        // Looked up by package, id and post time; the result is null when nothing is cached.
        NotificationEntry entry = NotificationMonitorService.findCached(packageName, nid, time);
        if (seekToContentIntent) {
            // Prefer the notification's own content intent, else open the app's launcher activity
            if (entry != null) {
                try {
                    // A null contentIntent throws here as well, and the catch then falls through
                    // to the launcher fallback.
                    entry.contentIntent.send();
                    success = true;
                } catch (Exception e) {
                }
            }
            if (!success) {
                try {
                    PackageManager packManager = context.getPackageManager();
                    Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
                    resolveIntent.addCategory("android.intent.category.LAUNCHER");
                    List<ResolveInfo> apps = packManager.queryIntentActivities(resolveIntent, 0);
                    String activityName = null;
                    // Scans all launcher activities, and the last match for the package wins. If
                    // none match, activityName stays null, and any exception from building or
                    // starting the intent is caught and printed.
                    for (int i = 0; i < apps.size(); i++) {
                        ResolveInfo ri = apps.get(i);
                        if (ri.activityInfo.packageName.equals(packageName)) {
                            activityName = ri.activityInfo.name;
                        }
                    }
                    ComponentName cn = new ComponentName(packageName, activityName);
                    Intent is = new Intent();
                    is.setComponent(cn);
                    is.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Whether or not anything was opened, the entry is evicted from the cache and its row
        // deleted by _id before the refresh, so the new count already leaves it out.
        NotificationMonitorService.removeCached(makeKey(packageName, nid));
        try {
            context.getContentResolver().delete(NotificationProvider.contentUri, "_id = " + rowId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels the aggregate notification instead of posting it if this was the last row.
        AggregationNotifier.showNotification(context);
    }

    public static void clearAll(Context context) {
        if (NotificationMonitorService.notificationCache != null) {
            // Cleared before the rows are deleted, so the cache holds nothing for rows that are
            // gone.
            NotificationMonitorService.notificationCache.clear();
        }
        NotificationQueries.deleteAllNotifications(context);
        // With every row gone, cancelling is enough and nothing needs to be rebuilt.
        AggregationNotifier.cancelNotification(context);
    }

    public static void clearBlockedNotifications(Context context) {
        // Clears the whole cache, including entries for unblocked notifications.
        if (NotificationMonitorService.notificationCache != null) {
            NotificationMonitorService.notificationCache.clear();
        }
        try {
            context.getContentResolver().delete(NotificationProvider.contentUri, NotificationQueries.blockedWhereClause(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds from the rows that remain, or cancels the notification when none remain.
        AggregationNotifier.showNotification(context);
    }

    public static Set<String> getWhiteListPackages(Context context) {
        int i = 0;
        if (context == null) {
            return null;
        }
        Set whiteList = null;
        // Falls back to the built-in list only when nothing is stored under the key.
        String json = context.getSharedPreferences("CleanAndroid", 0).getString(AggregationConstants.KEY_NOTIFICATION_WHITE_LIST, AggregationConstants.DEFAULT_NOTIFICATION_WHITE_LIST);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                Set<String> whiteListPackages = new HashSet();
                while (i < array.length()) {
                    whiteListPackages.add(array.getString(i));
                    i++;
                }
                whiteList = whiteListPackages;
            } catch (JSONException e) {
            }
        }
        // Returns null for a null context, an empty stored string or malformed JSON. Duplicates
        // collapse, so ["a","b","a"] gives {a, b}.
        return whiteList;
    }

    public static String makeKey(String packageName, int nid) {
        // For example, com.x with id 7 gives "com.x_7"; clickNotification uses this key to evict
        // the cached entry.
        return packageName + "_" + nid;
    }

    public static void notifyAggregateUpdate(Context context) {
        if (context != null) {
            // setPackage limits delivery to receivers in this app.
            context.sendBroadcast(new Intent(AggregationConstants.UPDATE_AGGRATE_NOTIFICATION).setPackage(context.getPackageName()));
            de.greenrobot.event.EventBus.getDefault().post(new AggregationUpdateEvent());
        }
    }
}
