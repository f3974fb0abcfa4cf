// Stand-in for the maker's ad library class (reports an ad shown in a scene). It records locally only (no registry serves it): com.fw.basemodules.ad.report.AdReporter.
package com.fw.basemodules.ad.report;


import android.content.Context;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.stats.OnlineLogger;

public final class AdReporter {

    public interface ReportListener {
        void onReported();
    }

    private AdReporter() {
    }

    public static void report(Context context, NativeAd ad, String scene, int position, int count) {
        OnlineLogger.record(context, "ad_show", scene + ":" + position);
    }

    public static void report(Context context, NativeAd ad, String scene, int position, ReportListener listener) {
        OnlineLogger.record(context, "ad_report", scene + ":" + position);
        if (listener != null) {
            listener.onReported();
        }
    }
}
