// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.config.item.SwipeAdConfig.
package com.fw.basemodules.ad.config.item;


import android.content.Context;

public class SwipeAdConfig {
    private final Context context;
    public boolean loaded;

    public SwipeAdConfig(Context context) {
        this.context = context;
    }

    /** Loads the swipe feature's ad configuration: there is none locally, so it stays empty. */
    public void load() {
        loaded = true;
    }
}
