// Stand-in for the maker's ad library class com.fw.basemodules.ad.view.NativeAdHelper (binds the click of a native ad) (no registry serves it): com.fw.basemodules.ad.view.NativeAdHelper.
package com.fw.basemodules.ad.view;


import android.content.Context;

import com.facebook.ads.NativeAd;

public final class NativeAdHelper {

    public interface OnAdClickListener {
        void onAdClick();
    }

    private NativeAdHelper() {
    }

    public static void registerAd(Context context, NativeAd ad, String placementId, int viewId, OnAdClickListener listener) {
        if (ad != null && listener != null) {
            ad.setClickListener(listener);
        }
    }
}
