// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.cache.AdCache.
package com.fw.basemodules.ad.cache;


import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdCache {
    private static AdCache instance;
    /** Cached entries by ad position, then by slot; stays empty because no ad loads. */
    public final Map<Integer, HashMap<Integer, AdEntry>> entries = new HashMap<Integer, HashMap<Integer, AdEntry>>();

    public static synchronized AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    /** The cached entry for a position, or null when none was loaded. */
    public AdEntry getEntry(int position) {
        HashMap<Integer, AdEntry> slots = entries.get(position);
        if (slots == null || slots.isEmpty()) {
            return null;
        }
        return slots.values().iterator().next();
    }
}
