/*
 * Listens to the status bar and, while quiet notifications are enabled, takes clearable
 * notifications from allowed third-party, non-system apps out of the status bar and stores them
 * for an aggregated view. Each accepted post is parsed into a NotificationEntry on a worker
 * thread. The entry is checked against the black provider, once for the exact notification and
 * once for its package, then put into the static cache. Its type comes from a custom rule, then a
 * stored rule, then a QueryRequest, and the record is inserted or updated in NotificationProvider
 * before an aggregate update is sent. Ongoing or non-clearable posts instead purge any matching
 * cache entry and database row. findCached and removeCached give other code static access to the
 * cache, which exists only after onCreate.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.QueryRequest;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.RuleParser;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.RuleSync;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationBlackProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class NotificationMonitorService
        extends NotificationListenerService {
    /**
     * Static and created in onCreate, so it is null until the service exists; the static helpers
     * check for that. Keys come from NotificationUtils.makeKey(package, id), so a repost with the
     * same package and id overwrites the older entry.
     */
    public static Map<String, NotificationEntry> notificationCache;

    public NotificationMonitorService() {
    }

    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public void onCreate() {
        super.onCreate();
        notificationCache = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Replays notifications that were already active when the listener bound, so they are
     * aggregated too. Any exception, for example from getActiveNotifications, silently ends the
     * replay.
     */
    public void onListenerConnected() {
        super.onListenerConnected();
        try {
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            int count = activeNotifications.length;
            for (int index = 0; index < count; index++) {
                onNotificationPosted(activeNotifications[index]);
            }
            return;
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    public void onNotificationPosted(final StatusBarNotification notification) {
        try {
            // Work continues only for a non-null notification on API 18 or later, with the
            // listener enabled and quiet mode on; otherwise the post is left untouched.
            if (notification != null && Build.VERSION.SDK_INT >= 18 && NotificationUtils.isNotificationListenerEnabled(getApplicationContext()) && NotificationUtils.isQuietNotifications(getApplicationContext())) {
            } else {
                return;
            }
            final Context context = getApplicationContext();
            String packageName = notification.getPackageName();

            boolean isAllow = false;
            // Posts from this app, from the "android" package and from system-flagged apps are
            // never handled, so isAllow stays false for them.
            if (!TextUtils.equals(packageName, context.getPackageName()) && !TextUtils.equals("android", packageName) && !isSystemApp(context, packageName)) {
                // persistent is true when a post is ongoing or not clearable. An ongoing clearable
                // post gives true, and only a non-ongoing clearable one gives false.
                boolean persistent = !(!notification.isOngoing() && notification.isClearable());
                if (persistent) {
                    // ongoing or non-clearable notifications are not aggregated; drop any stale record
                    String key = NotificationUtils.makeKey(notification.getPackageName(), notification.getId());
                    if (notificationCache != null) {
                        if (notificationCache.get(key) != null) {
                            notificationCache.remove(key);
                        }
                        String ongoingPackage = notification.getPackageName();
                        int id = notification.getId();
                        // The update is broadcast only when a stored row was actually deleted.
                        if (NotificationQueries.deleteNotification(context, ongoingPackage, id)) {
                            NotificationUtils.notifyAggregateUpdate(this);
                        }
                    }
                }
                isAllow = !persistent && PackageHelper.isNotificationAllowed(context, packageName);
            }
            if (isAllow) {
                // Provider queries and the QueryRequest run off the calling thread; each accepted
                // post creates its own cached thread pool.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    public final void run() {
                        try {
                            NotificationEntry entry = parseNotification(notification);
                            // parseNotification returns null only when it finds neither text nor a
                            // usable content view; such notifications stay visible.
                            if (entry == null) {
                                return;
                            }
                            // Before API 21, cancelling uses package, tag and id; from 21 it uses
                            // the key. The post leaves the status bar before it is classified, so
                            // it disappears even if a later step throws.
                            if (Build.VERSION.SDK_INT < 21) {
                                cancelNotification(entry.packageName, entry.tag, entry.notificationId);
                            } else {
                                cancelNotification(entry.notificationKey);
                            }
                            Context serviceContext = NotificationMonitorService.this;
                            boolean notificationBlocked = false;
                            if (entry != null) {
                                // A match on the exact notification sets block, and a
                                // package-level match below sets appBlock. Both values are stored
                                // with the record.
                                String notificationWhere = NotificationQueries.notificationWhereClause(entry);
                                Cursor blackCursor = serviceContext.getContentResolver().query(NotificationBlackProvider.contentUri, null, notificationWhere, null, null);
                                if ((blackCursor != null) && (blackCursor.getCount() > 0)) {
                                    notificationBlocked = true;
                                }
                                if (blackCursor != null) blackCursor.close();
                            }
                            if (notificationBlocked) {
                                entry.block = NotificationEntry.BLOCK_ALL;
                            }
                            boolean packageBlocked = false;
                            if (entry != null) {
                                String packageWhere = NotificationQueries.packageWhereClause(entry);
                                Cursor packageCursor = serviceContext.getContentResolver().query(NotificationBlackProvider.contentUri, null, packageWhere, null, null);
                                if ((packageCursor != null) && (packageCursor.getCount() > 0)) {
                                    packageBlocked = true;
                                }
                                if (packageCursor != null) packageCursor.close();
                            }
                            if (packageBlocked) {
                                entry.appBlock = NotificationEntry.BLOCK_ALL;
                            }
                            // The cached object is the same one whose type is assigned further
                            // down, so the cache reflects that type once it is set.
                            notificationCache.put(NotificationUtils.makeKey(entry.packageName, entry.notificationId), entry);

                            // a custom rule wins, then a stored rule, then the remote lookup
                            int type;
                            NotificationRuleStore.hasRuleSupport(NotificationMonitorService.this);
                            // A custom rule for this package and id gives the type when its stored
                            // value is positive.
                            String customWhere = "pkg = '" + entry.packageName + "' AND nid = '" + entry.notificationId + "'";
                            Cursor customCursor = getContentResolver().query(RuleProvider.customRuleUri, null, customWhere, null, null);
                            if ((customCursor != null) && (customCursor.moveToFirst())) {
                                type = customCursor.getInt(customCursor.getColumnIndexOrThrow("type"));
                            } else {
                                type = -1;
                            }
                            if (customCursor != null) customCursor.close();
                            // type <= 0 covers both no custom row (-1) and non-positive custom
                            // types. These fall back to the stored rule table, unless
                            // NotificationRuleStore reports the rules as expired.
                            if (type <= 0) {
                                if (!NotificationRuleStore.isRuleExpired(NotificationMonitorService.this)) {
                                    String ruleWhere = "pkg = '" + entry.packageName + "' AND nid = " + entry.notificationId;
                                    Cursor ruleCursor = getContentResolver().query(RuleProvider.ruleUri, null, ruleWhere, null, null);
                                    if ((ruleCursor != null) && (ruleCursor.moveToFirst())) {
                                        type = RuleParser.parseType(ruleCursor.getString(ruleCursor.getColumnIndexOrThrow("rule")));
                                    } else {
                                        type = NotificationEntry.TYPE_NORMAL;
                                    }
                                    if (ruleCursor != null) ruleCursor.close();
                                } else {
                                    type = NotificationEntry.TYPE_NORMAL;
                                }
                            }
                            // Only a NORMAL result is sent to QueryRequest, and the first returned
                            // entry decides the type. Only an AGGREGATE answer is saved as a rule,
                            // so the next post with the same package and id is resolved locally
                            // while rules are not expired.
                            if (type == NotificationEntry.TYPE_NORMAL) {
                                QueryRequest request = new QueryRequest(NotificationMonitorService.this, RuleSync.buildRuleRequest(entry));
                                List<NotificationEntry> results = (List) request.execute(String.valueOf(QueryRequest.typeSecond));
                                if ((results != null) && (results.size() > 0)) {
                                    NotificationEntry result = results.get(0);
                                    if (result != null) {
                                        if ((result.type == NotificationEntry.TYPE_AGGREGATE) && (entry != null)) {
                                            ContentValues ruleValues = new ContentValues();
                                            ruleValues.put("pkg", entry.packageName);
                                            ruleValues.put("nid", Integer.valueOf(entry.notificationId));
                                            ruleValues.put("rule", RuleSync.encodeRule(result));
                                            getContentResolver().insert(RuleProvider.ruleUri, ruleValues);
                                        }
                                        type = result.type;
                                    } else {
                                        type = NotificationEntry.TYPE_NORMAL;
                                    }
                                } else {
                                    type = NotificationEntry.TYPE_NORMAL;
                                }
                            }
                            entry.type = type;

                            Context dbContext = NotificationMonitorService.this;
                            try {
                                // Upserts by package and nid: a missing row gets all fields, and
                                // an existing row gets everything except pkg and nid rewritten.
                                String where = "(pkg = '" + entry.packageName + "') AND (nid = " + entry.notificationId + ")";
                                Cursor cursor = dbContext.getContentResolver().query(NotificationProvider.contentUri, null, where, null, null);
                                boolean exists = false;
                                if ((cursor != null) && (cursor.getCount() > 0)) {
                                    exists = true;
                                }
                                if (cursor != null) cursor.close();
                                if (!exists) {
                                    ContentValues values = new ContentValues();
                                    values.put("key", entry.notificationKey);
                                    values.put("pkg", entry.packageName);
                                    values.put("tag", entry.tag);
                                    values.put("nid", Integer.valueOf(entry.notificationId));
                                    values.put("title", entry.title);
                                    values.put("des", entry.description);
                                    values.put("time", Long.valueOf(entry.postTime));
                                    values.put("type", Integer.valueOf(entry.type));
                                    values.put("block", Integer.valueOf(entry.block));
                                    values.put("appblock", Integer.valueOf(entry.appBlock));
                                    dbContext.getContentResolver().insert(NotificationProvider.contentUri, values);
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put("key", entry.notificationKey);
                                    values.put("tag", entry.tag);
                                    values.put("title", entry.title);
                                    values.put("des", entry.description);
                                    values.put("time", Long.valueOf(entry.postTime));
                                    values.put("type", Integer.valueOf(entry.type));
                                    values.put("block", Integer.valueOf(entry.block));
                                    values.put("appblock", Integer.valueOf(entry.appBlock));
                                    dbContext.getContentResolver().update(NotificationProvider.contentUri, values, where, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent after every processed post, including when the upsert threw,
                            // because that exception is caught above.
                            NotificationUtils.notifyAggregateUpdate(NotificationMonitorService.this);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a cached entry only when its postTime also matches. A repost under the same key with
     * a later time gives null for the old time.
     */
    public static NotificationEntry findCached(String packageName, int id, long postTime) {
        NotificationEntry cachedNotification = null;
        if ((notificationCache != null) && (!notificationCache.isEmpty())) {
            String key = NotificationUtils.makeKey(packageName, id);
            NotificationEntry notificationEntry = notificationCache.get(key);
            if ((notificationEntry != null) && (notificationEntry.postTime == postTime)) {
                cachedNotification = notificationEntry;
            }
        }
        return cachedNotification;
    }

    /**
     * Does nothing for a null or empty cache or an empty key.
     */
    public static void removeCached(String key) {
        if ((notificationCache != null) && (!notificationCache.isEmpty()) && (!TextUtils.isEmpty(key))) {
            notificationCache.remove(key);
        }
    }

    /**
     * Removal events are ignored; records leave only through the persistent-post path or
     * removeCached.
     */
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }

    /**
     * A package the PackageManager cannot find is treated as non-system.
     */
    private static boolean isSystemApp(Context context, String pkgName) {
        boolean isSystemApp = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(pkgName, 0);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                isSystemApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isSystemApp = false;
        }
        return isSystemApp;
    }

    /**
     * Reads title and text from the "android.title" and "android.text" extras, either as a String
     * or, when stored that way, as a SpannableString; other CharSequence types stay null.
     * postTime, key, tag and contentIntent come straight from the StatusBarNotification.
     */
    static NotificationEntry parseNotification(StatusBarNotification statusBarNotification) {
        NotificationEntry entry = new NotificationEntry();
        String title = null;
        try {
            title = statusBarNotification.getNotification().extras.getString("android.title");
            if (TextUtils.isEmpty(title)) {
                Object titleObject = statusBarNotification.getNotification().extras.get("android.title");
                if ((titleObject instanceof SpannableString)) {
                    title = titleObject.toString();
                }
            }
        } catch (Exception e) {
        }
        String text = null;
        try {
            text = statusBarNotification.getNotification().extras.getString("android.text");
            if (TextUtils.isEmpty(text)) {
                Object textObject = statusBarNotification.getNotification().extras.get("android.text");
                if ((textObject instanceof SpannableString)) {
                    text = textObject.toString();
                }
            }
        } catch (Exception e) {
        }
        List texts = null;
        // The content-view fallback runs only when both title and text are empty; an empty title
        // with text present stays empty.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(text)) {
                // no extras: fall back to the texts set on the content view
                texts = extractTexts(statusBarNotification.getNotification());
                if (texts == null) {
                    return null;
                }
                // With two or more view texts, the first becomes the title and the second the
                // description, falling back to the ticker text when the second is null. A single
                // view text supplies only the title.
                if (texts.size() > 1) {
                    text = (String) texts.get(1);
                    if (text == null) {
                        text = String.valueOf(statusBarNotification.getNotification().tickerText);
                    }
                }
                title = (String) texts.get(0);
            }
        }
        // getKey exists from API 20, so on older versions notificationKey stays unset.
        if (Build.VERSION.SDK_INT >= 20) {
            entry.notificationKey = statusBarNotification.getKey();
        }
        entry.notificationId = statusBarNotification.getId();
        entry.packageName = statusBarNotification.getPackageName();
        entry.postTime = statusBarNotification.getPostTime();
        entry.description = text;
        entry.title = title;
        entry.statusBarNotification = statusBarNotification;
        entry.tag = statusBarNotification.getTag();
        entry.contentIntent = statusBarNotification.getNotification().contentIntent;

        try {
            // extra holds the post time in 24-hour form, such as "14:05"; the entry is returned
            // even if formatting throws.
            String time = DateFormat.format("HH:mm", new Date(statusBarNotification.getPostTime())).toString();
            entry.extra = time;
            return entry;
        } catch (Exception e) {


            return entry;
        }

    }

    // Reads the strings passed to setText on the notification's RemoteViews actions.
    private static List<String> extractTexts(Notification notification) {
        // Without a content view there is nothing to read, and the caller then drops the
        // notification.
        if (notification.contentView == null) {
            return null;
        }
        ArrayList texts = new ArrayList();
        try {
            // Reads the view's private mActions list by reflection; any failure, including a
            // changed field layout, returns null.
            Field field = notification.contentView.getClass().getDeclaredField("mActions");
            field.setAccessible(true);
            Iterator iterator = ((List) field.get(notification.contentView)).iterator();
            while (iterator.hasNext()) {
                // Each action is written to a Parcel and read back. Only actions whose leading int
                // is 2 are kept, and one int is skipped before the method name is read.
                Parcel parcel = Parcel.obtain();
                ((Parcelable) iterator.next()).writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                if (parcel.readInt() != 2) {
                    continue;
                }
                parcel.readInt();
                String methodName = parcel.readString();
                if (methodName == null) {
                    continue;
                }
                if (methodName.equals("setText")) {
                    parcel.readInt();
                    // Texts are trimmed and kept in first-seen order; a later identical string is
                    // skipped.
                    String msg = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                    if (!texts.contains(msg)) {
                        texts.add(msg);
                    }
                }
                parcel.recycle();

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return texts;
    }
}
