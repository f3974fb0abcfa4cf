// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.config.AdManager.
package com.fw.basemodules.ad.config;


import android.content.Context;

public final class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Whether an ad feature may show: never, since no ad loads. */
    public boolean isEnabled(Object config, Object extra) {
        return false;
    }
}
