/*
 * Counts ad statistics events in the "stats_events" preferences, one counter per key made from the
 * event's action, type, source and ad unit joined by colons.
 */
package com.quameza.clean.memory.security.speed.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.fw.basemodules.stats.model.StatsEvent;

/**
 * Records ad statistics events locally (nothing is sent): one count per action, type, source and
 * ad unit.
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void report(Context context, StatsEvent event) {
        SharedPreferences prefs = context.getSharedPreferences("stats_events", Context.MODE_PRIVATE);
        // A null field appears as "null" in the key, so events that differ only by null fields
        // share one counter.
        String key = event.action + ":" + event.type + ":" + event.source + ":" + event.adUnitId;
        // The default of 0 makes the first event of a key store 1.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
