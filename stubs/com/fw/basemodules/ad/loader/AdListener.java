// Stand-in for the maker's ad library class (listener of the ads of a placement) (no registry serves it): com.fw.basemodules.ad.loader.AdListener.
package com.fw.basemodules.ad.loader;


import com.fw.basemodules.ad.config.AdConfig;

public interface AdListener {
    void onConfigLoaded(AdConfig config);

    void onAdLoaded(AdItem adItem);

    void onAdFailed();

    void onAdRefreshed(AdItem adItem);

    void onAdDismissed();
}
