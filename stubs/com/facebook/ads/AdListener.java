// Stand-in for the ad SDK class com.facebook.ads.AdListener (no registry serves it): com.facebook.ads.AdListener.
package com.facebook.ads;


public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
