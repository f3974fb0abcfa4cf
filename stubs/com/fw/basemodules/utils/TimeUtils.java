// Stand-in for the maker's library class com.fw.basemodules.utils.TimeUtils.
package com.fw.basemodules.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** The day of the given time as "yyyyMMdd" in the local time zone. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }
}
