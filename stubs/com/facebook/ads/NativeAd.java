// Stand-in for the ad SDK class com.facebook.ads.NativeAd. No ad ever loads in this build: nothing is fetched and no listener is ever called back. Its texts and images stay empty (no registry serves it): com.facebook.ads.NativeAd.
package com.facebook.ads;


import android.content.Context;
import android.view.View;

import com.fw.basemodules.ad.view.NativeAdHelper;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private View registeredView;
    private View.OnTouchListener touchListener;
    private NativeAdHelper.OnAdClickListener clickListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    @Override
    public void loadAd() {
    }

    /**
     * Always false in this stub, while in the SDK it turns true once loadAd has delivered an ad.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * This stub only keeps the view and sets the touch listener. The SDK also makes the view open
     * the ad when it is clicked.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        if (touchListener != null) {
            view.setOnTouchListener(touchListener);
        }
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registerViewForInteraction(view);
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnTouchListener(null);
        }
        registeredView = null;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /** The click callback NativeAdHelper binds (the SDK would call it on a click of a loaded ad). */
    public void setClickListener(NativeAdHelper.OnAdClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void destroy() {
        unregisterView();
    }
}
