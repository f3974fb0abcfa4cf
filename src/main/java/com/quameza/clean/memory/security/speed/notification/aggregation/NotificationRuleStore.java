/*
 * Reads rule timing from the "notification" preferences file.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationRuleStore {
    public static boolean isRuleExpired(Context context) {
        SharedPreferences sp = context.getSharedPreferences(AggregationConstants.SHARED_PREFS_NAME_NOTIFICATION, 0);
        // Expired when the time since the last request is greater than the timeout. For example,
        // last 1000, timeout 500 and now 1600 give 600 > 500, so it is expired. With neither value
        // stored, both are 0 and any positive clock counts as expired.
        return System.currentTimeMillis() - sp.getLong(AggregationConstants.KEY_LAST_REQUEST_RULE_TIME, 0) > sp.getLong(AggregationConstants.KEY_RULE_TIMEOUT, 0);
    }

    // Opens the preferences but always reports support
    public static boolean hasRuleSupport(Context context) {
        context.getSharedPreferences(AggregationConstants.SHARED_PREFS_NAME_NOTIFICATION, 0);
        return true;
    }
}
