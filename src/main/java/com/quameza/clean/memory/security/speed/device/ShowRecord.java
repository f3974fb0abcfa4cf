/*
 * Records that an ad id was shown. recordShow writes the formatted current date under the id's
 * date key in default shared preferences, then writes back the id's show counter from
 * AdImpressionStore plus one.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.preference.PreferenceManager;

import com.fw.basemodules.utils.TimeUtils;

public final class ShowRecord {
    static String dateKey(int adId) {
        return "key_" + adId + "_show_date";
    }

    static String countKey(int adId) {
        return "key_" + adId + "_show_num";
    }

    public static void recordShow(Context context, int adId) {
        final String dateKey = dateKey(adId);
        final String countKey = countKey(adId);
        long showDate;
        // parseLong needs the formatted date to be all digits, or it throws NumberFormatException
        // before anything is written.
        showDate = Long.parseLong(TimeUtils.formatDate(System
                .currentTimeMillis()));
        PreferenceManager
                .getDefaultSharedPreferences(context).edit()
                .putLong(dateKey, showDate).apply();
        AdImpressionStore.putInt(context, countKey, AdImpressionStore.getInt(
                context, countKey) + 1);
    }
}
