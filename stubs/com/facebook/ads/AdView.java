// Stand-in for the ad SDK class com.facebook.ads.AdView (a banner). No ad ever loads in this build: nothing is fetched and no listener is ever called back. The view stays empty (no registry serves it): com.facebook.ads.AdView.
package com.facebook.ads;


import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    public String getPlacementId() {
        return placementId;
    }
}
