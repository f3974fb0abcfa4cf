// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.loader.AdEntry.
package com.fw.basemodules.ad.loader;


public class AdEntry {
    protected Object ad;
    protected int adSource;

    public Object getAd() {
        return ad;
    }

    public int getAdSource() {
        return adSource;
    }
}
