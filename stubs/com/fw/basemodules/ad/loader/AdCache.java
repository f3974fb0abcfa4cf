// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.loader.AdCache.
package com.fw.basemodules.ad.loader;


import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AdCache {
    private static AdCache instance;
    private final SparseArray<List<AdLoadListener>> listeners = new SparseArray<List<AdLoadListener>>();

    public static synchronized AdCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public synchronized void addListener(int position, AdLoadListener listener) {
        List<AdLoadListener> list = listeners.get(position);
        if (list == null) {
            list = new ArrayList<AdLoadListener>();
            listeners.put(position, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int position, AdLoadListener listener) {
        List<AdLoadListener> list = listeners.get(position);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Asks for an ad at a position; none loads, so no listener is called. */
    public void loadAd(int position) {
    }
}
