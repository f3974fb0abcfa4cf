// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.loader.AdLoader.
package com.fw.basemodules.ad.loader;


import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoader {
    private static AdLoader instance;
    private final Context context;
    private final int placement;
    private boolean cancelled;
    /** Load timeout in ms. */
    public long timeoutMillis;
    /** The caller's listener (of the caller's listener type); never called back. */
    public Object listener;
    /** Loaded ads by placement, then by slot; stays empty. */
    public Map<Integer, HashMap<Integer, LoadedAd>> adCache = new HashMap<Integer, HashMap<Integer, LoadedAd>>();
    private final Map<Integer, Object> listeners = new HashMap<Integer, Object>();

    public AdLoader(Context context, int placement) {
        this.context = context;
        this.placement = placement;
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context.getApplicationContext(), 0);
        }
        return instance;
    }

    /** Starts a load for the placement; without an ad network nothing arrives. */
    public void load() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    public void destroy() {
        cancelled = true;
        listener = null;
        adCache.clear();
        listeners.clear();
    }

    /** Shows the loaded ad in the container; there is none, so false. */
    public boolean showAd(ViewGroup container, List<View> clickViews, Object extra) {
        return false;
    }

    public void preload(int placement) {
    }

    public void addListener(int placement, AdLoadListener listener) {
        listeners.put(placement, listener);
    }

    public void removeListener(int placement, Object listener) {
        if (listeners.get(placement) == listener) {
            listeners.remove(placement);
        }
    }

    public LoadedAd getCachedAd(int placement) {
        HashMap<Integer, LoadedAd> ads = adCache.get(placement);
        return ads == null || ads.isEmpty() ? null : ads.values().iterator().next();
    }

    public void setAdListener(int placement, AdListener listener) {
        listeners.put(placement, listener);
    }

    /** The loaded ad item of a placement, or null. */
    public AdItem getAd(int placement) {
        return null;
    }
}
