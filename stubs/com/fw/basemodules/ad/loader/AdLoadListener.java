// Stand-in for the maker's ad library class (listener of the loads of an ad position) (no registry serves it): com.fw.basemodules.ad.loader.AdLoadListener.
package com.fw.basemodules.ad.loader;


import com.fw.basemodules.ad.error.AdLoadError;

public interface AdLoadListener {
    void onLoadStart();

    void onAdLoaded(LoadedAd loadedAd);

    void onError(AdLoadError error);

    void onAdClicked();

    void onAdCached(LoadedAd loadedAd);
}
