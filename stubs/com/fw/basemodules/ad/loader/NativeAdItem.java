// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.loader.NativeAdItem.
package com.fw.basemodules.ad.loader;


import com.facebook.ads.NativeAd;

public class NativeAdItem extends AdItem {
    protected NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
