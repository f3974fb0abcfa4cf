// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.config.AdTypeHelper.
package com.fw.basemodules.ad.config;


import com.facebook.ads.NativeAd;

public final class AdTypeHelper {

    private AdTypeHelper() {
    }

    /** 1 for an ad of the ad network (the only kind the maker shows), 0 for none. */
    public static int getType(NativeAd ad) {
        return ad == null ? 0 : 1;
    }
}
