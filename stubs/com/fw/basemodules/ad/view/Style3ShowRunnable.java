// Stand-in for the maker's ad library class (shows full-screen ad style 3 after its delay) (no registry serves it): com.fw.basemodules.ad.view.Style3ShowRunnable.
package com.fw.basemodules.ad.view;


import com.facebook.ads.NativeAd;

public class Style3ShowRunnable implements Runnable {
    private final AdFullScreenStyle3 style;
    private final NativeAd ad;
    private final String scene;
    private final int position;

    public Style3ShowRunnable(AdFullScreenStyle3 style, NativeAd ad, String scene, int position) {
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
