// Stand-in for the ad SDK class com.facebook.ads.InterstitialAdListener (no registry serves it): com.facebook.ads.InterstitialAdListener.
package com.facebook.ads;


public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
