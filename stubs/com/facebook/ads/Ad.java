// Stand-in for the ad SDK class com.facebook.ads.Ad. No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.facebook.ads.Ad.
package com.facebook.ads;


public interface Ad {
    void loadAd();

    void destroy();
}
