// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.cache.AdEntry.
package com.fw.basemodules.ad.cache;


import com.fw.basemodules.ad.config.AdPlacement;

public class AdEntry {
    protected AdPlacement placement;
    protected boolean destroyed;

    public AdPlacement getPlacement() {
        return placement;
    }

    public void destroy() {
        destroyed = true;
    }
}
