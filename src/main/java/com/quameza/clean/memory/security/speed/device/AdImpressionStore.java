/*
 * Reads and writes int counters in a private SharedPreferences file, and unset keys read as 0.
 * Writes use apply, so the disk write happens in the background while a read right after already
 * sees the new value.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;

/**
 * Per-key counters of ad impressions (ShowRecord counts them up, AdLoadTask reads them against a
 * placement's daily cap and resets them on a new day).
 */
public final class AdImpressionStore {
    private static final String PREFS = "ad_impressions";

    private AdImpressionStore() {
    }

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
