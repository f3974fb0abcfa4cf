/*
 * Builds and posts the ongoing shortcut notification with id 1001 on channel tool_shortcut, using
 * a custom layout with five buttons. Four buttons open activities; the torch button broadcasts to
 * MnNR. isOn only picks the torch label colour and icon. MnNR calls this after each toggle, and
 * reposting under the same id replaces the shown notification in place.
 */
package com.quameza.clean.memory.security.speed.ptoer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBt;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.Lion;

public final class NotificationShortcuts {
    public static void showNotification(Context context, boolean isOn) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "tool_shortcut").setSmallIcon(R.drawable.ic_notification_small).setContent(remoteViews);
        // An ongoing notification cannot be swiped away by the user.
        mBuilder.setOngoing(true); // Notification.FLAG_ONGOING_EVENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Priority applies only below Android 8; from Android 8 on, the channel's
            // IMPORTANCE_LOW decides how the notification is shown.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // Request codes 0–4 are all different, so each button keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT does not overwrite another button's extras. FLAG_IMMUTABLE is
        // required from Android 12 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The main button opens Lion with no extras.
        remoteViews.setOnClickPendingIntent(R.id.main_action, PendingIntent.getActivity(context, 0, new Intent(context, Lion.class), flags));

        Intent intent_boost = new Intent(context, HorseBt.class);
        // Each tool intent names its screen in target and marks the notification toggle as the
        // source in from_toggle.
        intent_boost.putExtra("target", "boost");
        intent_boost.putExtra("from_toggle", "toggle");
        remoteViews.setOnClickPendingIntent(R.id.boost_action, PendingIntent.getActivity(context, 1, intent_boost, flags));


        Intent intent_clean = new Intent(context, HorseJC.class);
        intent_clean.putExtra("target", "clean");
        intent_clean.putExtra("from_toggle", "toggle");
        remoteViews.setOnClickPendingIntent(R.id.clean_action, PendingIntent.getActivity(context, 2, intent_clean, flags));

        Intent intent_cpu_cooler = new Intent(context, HorseCC.class);
        intent_cpu_cooler.putExtra("target", "cooler");
        intent_cpu_cooler.putExtra("from_toggle", "toggle");
        remoteViews.setOnClickPendingIntent(R.id.cpu_cooler_action, PendingIntent.getActivity(context, 3, intent_cpu_cooler, flags));

        // This must stay the same as the action MnNR matches. The pkg extra lets MnNR ignore
        // broadcasts sent by other apps. The class makes it explicit, which a manifest receiver
        // needs from Android 8 on.
        Intent intent_torch = new Intent("com.android.notification.shorcut.torch");
        intent_torch.setClass(context, MnNR.class);
        intent_torch.putExtra("pkg", context.getPackageName());
        remoteViews.setOnClickPendingIntent(R.id.torch_action, PendingIntent.getBroadcast(context, 4, intent_torch, flags));

        // Only the torch label colour and icon depend on isOn; every other view keeps its layout
        // default.
        if (isOn) {
            remoteViews.setTextColor(R.id.torch_action_text, ContextCompat.getColor(context, R.color.notify_text_selected_color));
            remoteViews.setImageViewResource(R.id.torch_action_icon, R.drawable.ic_notify_shortcut_torch_on);
        } else {
            remoteViews.setTextColor(R.id.torch_action_text, ContextCompat.getColor(context, R.color.black_333333));
            remoteViews.setImageViewResource(R.id.torch_action_icon, R.drawable.ic_notify_shortcut_torch_off);
        }

        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance. Calling
            // this on every post therefore keeps any setting the user changed.
            mgr.createNotificationChannel(new NotificationChannel("tool_shortcut",
                    context.getString(R.string.notification_toggle), NotificationManager.IMPORTANCE_LOW));
        }
        // The channel is created before notify, since from Android 8 a notification on a missing
        // channel is not shown. The fixed id makes each call replace the earlier notification.
        mgr.notify(1001, mBuilder.build());
    }
}
