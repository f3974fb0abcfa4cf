/*
 * Records, per notification id, whether one of the app's reminder notifications is showing, in the
 * "CleanAndroid" preferences. When a notification is marked as no longer showing it is also
 * cancelled. getDeleteIntent builds the broadcast that tells MnNBR which id the user swiped away.
 */
package com.quameza.clean.memory.security.speed.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.ptoer.MnNBR;

/**
 * Keeps track of which of the app's reminder notifications is showing, by notification id, in
 * the "CleanAndroid" preferences.
 */
public final class NotificationHelper {

    /** Records whether notification id is showing; a notification that is no longer showing is cancelled. */
    public static void updateNotification(Context context, int id, boolean showing) {
        // Marking a notification as showing only records it; posting the notification is left to
        // the caller.
        if (!showing) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
        // For id 5 the key is "notification_showing_5"; apply writes in the background, so a read
        // right after sees the in-memory value.
        context.getSharedPreferences("CleanAndroid", 0).edit()
                .putBoolean("notification_showing_" + id, showing).apply();
    }

    /** Broadcast to MnNBR when the user swipes notification id away. */
    public static PendingIntent getDeleteIntent(Context context, int id) {
        Intent intent = new Intent(context, MnNBR.class);
        // MnNBR gets this action and the id extra; FLAG_UPDATE_CURRENT replaces the extras of an
        // existing intent with the same id.
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id", id);
        // The request code keeps one pending intent per notification id.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
