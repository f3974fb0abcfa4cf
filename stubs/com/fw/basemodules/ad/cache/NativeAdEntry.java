// Stand-in for the maker's ad library class. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.cache.NativeAdEntry.
package com.fw.basemodules.ad.cache;


import com.facebook.ads.NativeAd;

public class NativeAdEntry extends AdEntry {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return destroyed ? null : nativeAd;
    }
}
