// Stand-in for the maker's ad library class (bookkeeping of the app-lock interstitial) (no registry serves it): com.fw.basemodules.ad.manager.helper.lock.AppLockAdHelper.
package com.fw.basemodules.ad.manager.helper.lock;


public class AppLockAdHelper {
    public int impressions;

    public void onAdImpression() {
        impressions++;
    }
}
