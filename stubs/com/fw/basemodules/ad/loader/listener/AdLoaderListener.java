// Stand-in for the maker's ad library class (listener of a loader) (no registry serves it): com.fw.basemodules.ad.loader.listener.AdLoaderListener.
package com.fw.basemodules.ad.loader.listener;


import com.fw.basemodules.ad.loader.model.Ad;
import com.fw.basemodules.ad.loader.data.AdData;

public interface AdLoaderListener {
    void onNativeAdLoaded(AdData data);

    void onAdLoaded(Ad ad);

    void onAdClicked();

    void onAdFailed(int code, String message, String placementId);

    void onAdClosed();

    void onAdRequested();
}
