/*
 * Polls for device overheating and posts a custom "cool down" notification when the temperature
 * reaches 60 °C, at most twice per calendar day. Each attempt waits five minutes, checks the
 * reminder setting, then reads the temperature asynchronously. An attempt that posts nothing
 * consumes one retry and calls showOverheatNotification again with retries - 1, until a post
 * succeeds or retries run out. The optional ScheduledTask is completed after a post and has its
 * state reset to 0 when the reminder is off or retries are exhausted. The daily limit is kept in
 * two SharedPreferences timestamp slots, read before posting and written after.
 */
package com.quameza.clean.memory.security.speed.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.device.BoostHelper;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.TemperatureReader;
import com.fw.basemodules.ad.task.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class OverheatNotifier {
    public static void showOverheatNotification(final Context context, final ScheduledTask task, final int retries) {
        // Each attempt is delayed by 300000 ms, which is five minutes, so retries = 3 can span up
        // to fifteen minutes of waiting.
        if (retries > 0) {
            // The Handler binds to the calling thread's Looper, so the caller must be on a Looper
            // thread, and run executes there.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    // A disabled reminder ends the loop at once, without using up the remaining
                    // retries.
                    if (!FormatUtils.isOverheatReminderEnabled(context)) {
                        if (task != null) {
                            task.state = 0;
                        }
                    } else {
                        TemperatureReader.fetchTemperature(context, new TemperatureReader.TemperatureListener() {
                            public final void onTemperature(TemperatureReader.TemperatureResult temperatureResult) {
                                // A null reading or anything below 60, such as 59, counts as a
                                // failed attempt and schedules the next one with one retry fewer.
                                if (temperatureResult == null || temperatureResult.celsius < 60.0f) {
                                    OverheatNotifier.showOverheatNotification(context, task, retries - 1);
                                    return;
                                }
                                SharedPreferences sharedPreferences = context.getSharedPreferences("CleanAndroid", 0);
                                long lastShown1 = sharedPreferences.getLong("last_time_of_showing_overheat_notification_1", 0);
                                long lastShown2 = sharedPreferences.getLong("last_time_of_showing_overheat_notification_2", 0);
                                // at most two overheat notifications per day, one per slot
                                boolean showing = (FormatUtils.isSameDay(System.currentTimeMillis(), lastShown1) && FormatUtils.isSameDay(System.currentTimeMillis(), lastShown2)) ? false : true;
                                if (showing) {
                                    List variants = new ArrayList();
                                    variants.add(Integer.valueOf(11));
                                    variants.add(Integer.valueOf(12));
                                    // Chooses 11 or 12 with equal chance; the value selects the
                                    // strings and is reported in the from_notification extra as
                                    // "110_11" or "110_12".
                                    int variant = ((Integer) variants.get(new Random().nextInt(variants.size()))).intValue();
                                    int temperature = temperatureResult.celsius;
                                    RemoteViews remoteViews;
                                    switch (variant) {
                                        case 11:
                                        case 12:
                                            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_layout_overheat);
                                            // Both variants share the layout, icon and button
                                            // text; only the title and message strings differ.
                                            if (variant == 11) {
                                                remoteViews.setTextViewText(R.id.title, context.getString(R.string.overheat_notification_title_1));
                                                remoteViews.setTextViewText(R.id.msg, context.getString(R.string.overheat_notification_msg_1));
                                            } else {
                                                remoteViews.setTextViewText(R.id.title, context.getString(R.string.overheat_notification_title_2));
                                                remoteViews.setTextViewText(R.id.msg, context.getString(R.string.overheat_notification_msg_2));
                                            }
                                            // celsius is shown as a whole number with a degree
                                            // sign, so a reading of 63 displays "63℃".
                                            remoteViews.setTextViewText(R.id.temperature, String.valueOf(temperature) + "℃");
                                            remoteViews.setImageViewResource(R.id.icon_big, R.drawable.ic_notify_overheat_1);
                                            remoteViews.setTextViewText(R.id.button, context.getString(R.string.cool));
                                            break;
                                        default:
                                            remoteViews = null;
                                            break;
                                    }
                                    // A null layout is treated as not shown and falls through to
                                    // the retry path below.
                                    if (remoteViews == null) {
                                        showing = false;
                                    } else {
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "overheat");
                                        builder.setSmallIcon(R.drawable.ic_notification_small_cooler);
                                        builder.setAutoCancel(true);
                                        // The tap intent carries the "cooler" target and the
                                        // variant tag, and passes through
                                        // BoostHelper.prepareIntent before it is wrapped.
                                        Intent intent = new Intent(context, HorseCC.class);
                                        intent.putExtra("target", "cooler");
                                        intent.putExtra("from_notification", "110_".concat(String.valueOf(variant)));
                                        BoostHelper.prepareIntent(context, intent);
                                        // FLAG_UPDATE_CURRENT replaces the extras on an existing
                                        // pending intent with the same request code. FLAG_IMMUTABLE
                                        // is required from Android 12 on.
                                        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                        // The delete intent is built for id 110, the same id later
                                        // passed to notify.
                                        builder.setDeleteIntent(NotificationHelper.getDeleteIntent(context, 110));
                                        Notification notification = builder.build();
                                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            // The priority field only exists from API 16.
                                            notification.priority = Notification.PRIORITY_MAX;
                                        }
                                        // contentView is set after build() so the custom layout
                                        // replaces the view the builder produced.
                                        notification.contentView = remoteViews;
                                        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
                                        // From Android 8 a notification without its channel is dropped.
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            manager.createNotificationChannel(new NotificationChannel("overheat",
                                                    context.getString(R.string.cpu_cooler), NotificationManager.IMPORTANCE_HIGH));
                                        }
                                        // The fixed id 110 makes a new overheat notification
                                        // replace one that is still showing.
                                        manager.notify(110, notification);
                                        SharedPreferences sharedPreferences2 = context.getSharedPreferences("CleanAndroid", 0);
                                        String key = null;
                                        long lastShown3 = sharedPreferences2.getLong("last_time_of_showing_overheat_notification_1", 0);
                                        long lastShown4 = sharedPreferences2.getLong("last_time_of_showing_overheat_notification_2", 0);
                                        // Claims the first slot not yet used today. For example,
                                        // if slot 1 is from yesterday and slot 2 is from today,
                                        // slot 1 is stamped.
                                        if (!FormatUtils.isSameDay(System.currentTimeMillis(), lastShown3)) {
                                            key = "last_time_of_showing_overheat_notification_1";
                                        } else if (!FormatUtils.isSameDay(System.currentTimeMillis(), lastShown4)) {
                                            key = "last_time_of_showing_overheat_notification_2";
                                        }
                                        if (key != null) {
                                            SharedPreferences.Editor edit = sharedPreferences2.edit();
                                            edit.putLong(key, System.currentTimeMillis());
                                            // commit writes synchronously, so the slot is recorded
                                            // before the next attempt can read it.
                                            edit.commit();
                                        }
                                        showing = true;
                                    }
                                    // Without a task, the loop stops here even when nothing was
                                    // posted. Only a task-backed call retries a failed attempt.
                                    if (task != null) {
                                        if (showing) {
                                            task.complete();
                                            return;
                                        }
                                        OverheatNotifier.showOverheatNotification(context, task, retries - 1);
                                    }
                                    return;
                                }
                                // Both slots were already used today, so this counts as a failed
                                // attempt. A later retry can succeed once the day changes.
                                OverheatNotifier.showOverheatNotification(context, task, retries - 1);
                            }
                        });
                    }
                }
            }, 300000);
            return;
        }
        // With retries at 0 or below, nothing is scheduled and the task state is reset.
        if (task != null) {
            task.state = 0;
        }
    }
}
