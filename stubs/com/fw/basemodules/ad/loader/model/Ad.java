// Stand-in for the maker's ad library class (one loaded ad with its network source; no registry serves it);
// com.fw.basemodules.ad.loader.model.Ad. No ad ever loads in this build, so none is ever made.
package com.fw.basemodules.ad.loader.model;

public class Ad {
    /** The ad network the ad came from (1 = the native ad network, 2 = the maker's own). */
    public int source;
    protected Object ad;

    public Object getAd() {
        return ad;
    }
}
