// Stand-in for the maker's ad library class (tracks ad clicks). It records locally only (no registry serves it): com.fw.basemodules.ad.track.AdTracker.
package com.fw.basemodules.ad.track;


import android.content.Context;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.stats.OnlineLogger;

public final class AdTracker {

    private AdTracker() {
    }

    public static void trackAdClick(Context context, NativeAd ad, int slot, int source, String key) {
        OnlineLogger.record(context, "ad_click", slot + ":" + source + ":" + key);
    }
}
