// Stand-in for the ad SDK class com.facebook.ads.InterstitialAd. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.facebook.ads.InterstitialAd.
package com.facebook.ads;


import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // Always false; the SDK returns true once a load has succeeded.
        return false;
    }

    /** Shows the ad if loaded; never, here. */
    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public String getPlacementId() {
        return placementId;
    }
}
