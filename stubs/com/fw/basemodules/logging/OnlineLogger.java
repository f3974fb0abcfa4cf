// Stand-in for the maker's library class (logs the install referrer to the online log of the maker). It records locally only (see stats.OnlineLogger) (no registry serves it): com.fw.basemodules.logging.OnlineLogger.
package com.fw.basemodules.logging;


import android.content.Context;

public final class OnlineLogger {

    private OnlineLogger() {
    }

    public static void logReferrer(Context context, String referrer) {
        com.fw.basemodules.stats.OnlineLogger.record(context, "referrer", referrer);
    }
}
