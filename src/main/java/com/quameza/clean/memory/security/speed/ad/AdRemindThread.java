/*
 * Builds and posts, off the main thread, a notification that opens a newly installed package. The
 * constructor only stores its values, and run does all the work once the thread is started.
 * Nothing is posted when the package has no launch intent or no label.
 */
package com.quameza.clean.memory.security.speed.ad;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.c.PackageHelper;

/**
 * Started by the package receiver when an app is installed within an hour of a click on its ad
 * (ad adKey, shown in view viewId at position): posts a notification that opens the new app.
 */
public final class AdRemindThread extends Thread {
    private final Context context;
    private final String adKey;
    private final int viewId;
    private final int position;
    private final String pkg;

    public AdRemindThread(Context context, String adKey, int viewId, int position, String pkg) {
        // Keeps the application context, so the thread holds no reference to the context it was
        // given, which may end before run does.
        this.context = context.getApplicationContext();
        this.adKey = adKey;
        this.viewId = viewId;
        this.position = position;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        String label = PackageHelper.getAppLabel(context, pkg);
        if (launch == null || label == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. Creating a channel whose id already exists only
        // updates its name, so the same call can repeat on every run.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("ad_install", context.getString(R.string.ad_install_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code viewId * 100 + position gives one PendingIntent per view slot. For example,
        // view 3 at position 7 gives 307. The codes stay distinct only while position is 0 to 99.
        // FLAG_UPDATE_CURRENT puts the new launch intent into an existing PendingIntent with the
        // same code.
        PendingIntent open = PendingIntent.getActivity(context, viewId * 100 + position, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Tag adKey and id viewId together identify the notification, so a later post with the
        // same pair replaces it instead of adding another.
        manager.notify(adKey, viewId, new NotificationCompat.Builder(context, "ad_install")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(context.getString(R.string.ad_install_remind, label))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
