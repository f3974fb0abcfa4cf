// Stand-in for the maker's ad library class (Picasso callback of the cover image of full-screen ad style 4) (no registry serves it): com.fw.basemodules.ad.view.Style4ImageListener.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

public class Style4ImageListener implements Callback {
    private final AdFullScreenStyle4 style;
    private final NativeAd ad;

    public Style4ImageListener(AdFullScreenStyle4 style, NativeAd ad) {
        this.style = style;
        this.ad = ad;
    }

    @Override
    public void onSuccess() {
        if (style.coverImage != null) {
            style.coverImage.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onError() {
        if (style.coverImage != null) {
            style.coverImage.setVisibility(android.view.View.GONE);
        }
    }
}
