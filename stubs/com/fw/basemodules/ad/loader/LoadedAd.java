// Stand-in for the maker's ad library class (one loaded ad with its network source) (no registry serves it): com.fw.basemodules.ad.loader.LoadedAd.
package com.fw.basemodules.ad.loader;


public class LoadedAd extends AdEntry {
    /** The ad network the ad came from (1 = the native ad network, 2 = the maker's own). */
    public int source;
    protected String placementId;

    @Override
    public int getAdSource() {
        return source;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        ad = null;
    }
}
