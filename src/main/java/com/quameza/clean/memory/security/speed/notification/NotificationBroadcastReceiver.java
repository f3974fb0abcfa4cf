/*
 * Handles the broadcasts sent from the app's notifications. A cancel clears the shown flag kept
 * for that notification id. The smart-lock action opens the charging lock screen in a new task.
 * The aggregate action, compared ignoring case, rebuilds the aggregated notification through
 * AggregationNotifier.
 */
package com.quameza.clean.memory.security.speed.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.activity.LockChargeNotifyActivity;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationNotifier;

public class NotificationBroadcastReceiver extends BroadcastReceiver  {
    @Override public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("notification_cancelled")) {
            int id = intent.getIntExtra("notification_id", -1);
            // -1 is the default when the extra is missing, so an intent with no id changes no
            // flag.
            if (id!=-1){
                NotificationHelper.setNotificationShowing(context, id, false);
            }
        }else if(action.equals("open_smart_lock")){
            Intent notificationIntent = new Intent(context, LockChargeNotifyActivity.class);
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // A receiver's context is not an activity, so the activity must start in a new task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notificationIntent);

        }else if(action.equalsIgnoreCase("com.quameza.clean.memory.security.speed.action.UPDATE_AGGRATE_NOTIFICATION")) {

            newNotification(context);
        }


    }

    private void newNotification(Context context) {
        AggregationNotifier.update(context);
    }
}
