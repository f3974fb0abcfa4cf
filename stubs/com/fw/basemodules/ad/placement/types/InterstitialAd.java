// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.placement.types.InterstitialAd.
package com.fw.basemodules.ad.placement.types;


public class InterstitialAd {
    public boolean shown;

    public void show() {
        shown = true;
    }
}
