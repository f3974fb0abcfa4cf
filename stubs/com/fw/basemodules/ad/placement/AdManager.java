// Stand-in for the maker's ad library class (placement ads such as the interstitial). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.placement.AdManager.
package com.fw.basemodules.ad.placement;


import android.content.Context;

public final class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public <T> T getAd(Class<T> type) {
        return null;
    }

    public boolean isReady(Object ad, Object extra) {
        return false;
    }
}
