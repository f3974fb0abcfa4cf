// Stand-in for the maker's ad library class (shows full-screen ad style 4 after its delay) (no registry serves it): com.fw.basemodules.ad.view.Style4ShowRunnable.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;

public class Style4ShowRunnable implements Runnable {
    private final AdFullScreenStyle4 style;
    private final NativeAd ad;
    private final String scene;
    private final int position;

    public Style4ShowRunnable(AdFullScreenStyle4 style, NativeAd ad, String scene, int position) {
        this.style = style;
        this.ad = ad;
        this.scene = scene;
        this.position = position;
    }

    @Override
    public void run() {
        if (ad != null) {
            style.showDelayed = false;
            style.setVisibility(android.view.View.VISIBLE);
        }
    }
}
