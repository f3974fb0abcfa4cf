// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.manager.AdManager.
package com.fw.basemodules.ad.manager;


import android.content.Context;

public final class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** The helper of one ad feature; none is set up without the ad network. */
    public <T> T getAdHelper(Class<T> type) {
        return null;
    }

    public boolean canShow(Object helper, Object extra) {
        return false;
    }
}
