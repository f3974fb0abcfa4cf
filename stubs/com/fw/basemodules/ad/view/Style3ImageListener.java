// Stand-in for the maker's ad library class (Picasso callback of the cover image of full-screen ad style 3) (no registry serves it): com.fw.basemodules.ad.view.Style3ImageListener.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

public class Style3ImageListener implements Callback {
    private final AdFullScreenStyle3 style;
    private final NativeAd ad;

    public Style3ImageListener(AdFullScreenStyle3 style) {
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
