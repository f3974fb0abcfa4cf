// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.nativead.FacebookNativeAdItem.
package com.fw.basemodules.ad.nativead;


import com.facebook.ads.NativeAd;

public class FacebookNativeAdItem extends NativeAdItem {
    protected NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
