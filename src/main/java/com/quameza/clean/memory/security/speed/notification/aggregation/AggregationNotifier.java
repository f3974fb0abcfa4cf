/*
 * Posts a single ongoing notification that summarizes all stored captured-notification rows, or
 * cancels it when none are left. showNotification reads the rows through NotificationQueries and
 * fills a custom RemoteViews layout with a count title and up to four app icons. It then posts the
 * result under a fixed id on the "aggregation" channel, and cancelNotification removes it by the
 * same id. Callers run showNotification again after each change to the rows so the count and icons
 * match what is stored.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.device.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public final class AggregationNotifier {
    /**
     * Used by both notify and cancel, so each post replaces the previous aggregate notification
     * instead of adding another one.
     */
    private static final int NF_AGGREGATION_ID = 130;

    public static void showNotification(Context context) {
        if (context != null) {
            // A null result covers no rows, no cursor and a query failure; all three clear the
            // notification, the same as an empty list does.
            List<NotificationEntry> notifications = NotificationQueries.getAllNotifications(context);
            if (notifications == null || notifications.isEmpty()) {
                cancelNotification(context);
                return;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "aggregation");
            builder.setSmallIcon(R.drawable.ic_notification_small_aggregation);
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so the user cannot dismiss it by swiping or tapping;
            // only cancelNotification removes it.
            builder.setOngoing(true);
            Intent intent = new Intent(context, Tiger.class);
            // Start in a new task, clearing any existing one. FLAG_IMMUTABLE is required from
            // Android 12 on.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across
            // refreshes instead of creating new ones.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notify_layout_aggregation);
            // Picks the singular or plural resource by count and formats the count into it, for
            // example 1 gives how_many_junk_notification with 1, and 3 gives
            // how_many_junk_notifications with 3. Html.fromHtml lets those strings carry markup.
            views.setTextViewText(R.id.title, Html.fromHtml(context.getString(notifications.size() > 1 ? R.string.how_many_junk_notifications : R.string.how_many_junk_notification, new Object[]{Integer.valueOf(notifications.size())})));
            // The list is non-empty here, which updateNotificationIcons relies on when it reads
            // the first package without a check.
            updateNotificationIcons(context, notifications, views);
            try {
                Notification notification = builder.build();
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                if (Build.VERSION.SDK_INT >= 16) {
                    notification.priority = Notification.PRIORITY_MAX;
                }
                // The custom layout is set on the built Notification, so it replaces the builder's
                // default content view.
                notification.contentView = views;
                NotificationManager manager = (NotificationManager) context.getSystemService("notification");
                // The channel id must match the "aggregation" id passed to the builder, and the
                // channel must exist before notify on API 26 and above. Creating a channel that
                // already exists has no effect.
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel("aggregation",
                            context.getString(R.string.notification_cleaner), NotificationManager.IMPORTANCE_LOW));
                }
                manager.notify(NF_AGGREGATION_ID, notification);
            } catch (NullPointerException e) {
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Unlike showNotification, this has no null check, so callers must pass a non-null context.
     */
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(NF_AGGREGATION_ID);
    }

    // Shows the icons of up to four distinct packages, plus a "more" marker when there are further ones
    private static void updateNotificationIcons(Context context, List<NotificationEntry> notifications, RemoteViews views) {
        // Distinct package names, in the newest-first order of the rows.
        List<String> packages = new ArrayList();
        for (NotificationEntry notificationEntry : notifications) {
            if (!packages.contains(notificationEntry.packageName)) {
                packages.add(notificationEntry.packageName);
                // Stops once a fifth distinct package is added; that fifth one is never drawn and
                // only turns on the "more" marker. For example, the rows a,b,a,c,d,e,f give
                // [a,b,c,d,e]: icons for a to d, plus the marker.
                if (packages.size() > 4) {
                    break;
                }
            }
        }
        boolean bitmapSet = false;
        // Slot 1 is only ever set, never cleared; when no bitmap is found, it keeps whatever the
        // layout defines.
        Bitmap bitmap = FormatUtils.getAppIconBitmap(context, packages.get(0));
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.icon1, bitmap);
        }
        if (packages.size() > 1) {
            bitmap = FormatUtils.getAppIconBitmap(context, packages.get(1));
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon2, bitmap);
                bitmapSet = true;
            }
        }
        // Clears the slot when there is no second package or no icon is found, so nothing is left
        // in it from the layout.
        if (!bitmapSet) {
            views.setImageViewBitmap(R.id.icon2, null);
        }
        bitmapSet = false;
        if (packages.size() > 2) {
            bitmap = FormatUtils.getAppIconBitmap(context, packages.get(2));
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon3, bitmap);
                bitmapSet = true;
            }
        }
        // For example, with two packages both icon3 and icon4 end up cleared.
        if (!bitmapSet) {
            views.setImageViewBitmap(R.id.icon3, null);
        }
        bitmapSet = false;
        if (packages.size() > 3) {
            bitmap = FormatUtils.getAppIconBitmap(context, packages.get(3));
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.icon4, bitmap);
                bitmapSet = true;
            }
        }
        if (!bitmapSet) {
            views.setImageViewBitmap(R.id.icon4, null);
        }
        if (packages.size() > 4) {
            views.setImageViewResource(R.id.icon_more, R.drawable.ic_notify_more);
        } else {
            views.setImageViewBitmap(R.id.icon_more, null);
        }
    }
}
