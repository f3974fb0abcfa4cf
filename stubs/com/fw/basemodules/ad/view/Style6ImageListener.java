// Stand-in for the maker's ad library class (Picasso callback of the cover image of full-screen ad style 6) (no registry serves it): com.fw.basemodules.ad.view.Style6ImageListener.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

public class Style6ImageListener implements Callback {
    private final AdFullScreenStyle6 style;
    private final NativeAd ad;

    public Style6ImageListener(AdFullScreenStyle6 style) {
        this.style = style;
        this.ad = null;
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
