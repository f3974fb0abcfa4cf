/*
 * Routes broadcasts from the app's notifications by action. A cancelled notification's id is
 * passed to NotificationHelper.updateNotification with false. open_smart_lock starts
 * ChargeReminderDialog. The aggregate-update action redraws the aggregation notification.
 */
package com.quameza.clean.memory.security.speed.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.animal.ChargeReminderDialog;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationNotifier;

public class MnNBR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_cancelled")) {
            // -1 is the default when the extra is absent, so such intents do nothing.
            int notifyId = intent.getIntExtra("notification_id", -1);
            if (notifyId != -1) {
                NotificationHelper.updateNotification(context, notifyId, false);
            }
        } else if (action.equals("open_smart_lock")) {
            Intent speedIntent = new Intent(context, ChargeReminderDialog.class);
            speedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed because a receiver's context is not an activity.
            speedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(speedIntent);
        } else if(action.equalsIgnoreCase("com.quameza.clean.memory.security.speed.action.UPDATE_AGGRATE_NOTIFICATION")){
            AggregationNotifier.showNotification(context);
            return;
        }
    }

}
