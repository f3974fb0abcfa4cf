// Stand-in for the maker's ad library class (no registry serves it): com.fw.basemodules.ad.nativead.NativeAdListener.
package com.fw.basemodules.ad.nativead;


import com.fw.basemodules.ad.config.AdConfig;

public interface NativeAdListener {
    void onAdLoaded(NativeAdItem ad);

    void onAdUpdated(NativeAdItem ad);

    void onAdFailed();

    void onAdClicked();

    void onConfigLoaded(AdConfig config);
}
