// Stand-in for the maker's ad library class (listener of one ad load) (no registry serves it): com.fw.basemodules.ad.loader.listener.AdListener.
package com.fw.basemodules.ad.loader.listener;


import com.fw.basemodules.ad.error.AdLoadError;
import com.fw.basemodules.ad.loader.model.Ad;

public interface AdListener {
    void onError(int code, String message, String placementId);

    void onLoadStarted();

    void onAdError(AdLoadError error);

    void onAdLoaded(Ad ad);

    void onAdClicked();

    void onAdClosed();
}
