// Stand-in for the maker's ad library class (Picasso callback of the cover image of full-screen ad style 5) (no registry serves it): com.fw.basemodules.ad.view.Style5ImageListener.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;
import com.squareup.picasso.Callback;

public class Style5ImageListener implements Callback {
    private final AdFullScreenStyle5 style;
    private final NativeAd ad;

    public Style5ImageListener(AdFullScreenStyle5 style, NativeAd ad) {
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
