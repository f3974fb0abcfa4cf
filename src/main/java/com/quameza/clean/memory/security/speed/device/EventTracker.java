/*
 * Forwards analytics events to AnalyticsTracker. A null context drops the event, and any exception
 * from the tracker is swallowed, so logging can never stop a screen.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;

/**
 * Static analytics facade: every screen logs (category, action) pairs through the app's
 * AnalyticsTracker. Failures of the tracker never reach the screens.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void logEvent(Context context, String category, String action) {
        if (context == null) {
            return;
        }
        try {
            // The catch also covers exceptions thrown by getInstance itself.
            AnalyticsTracker.getInstance(context).track(category, action, null);
        } catch (Exception ignored) {
        }
    }

    /** Records that the first-run guide was left without going on. */
    public static void trackClose(Context context) {
        logEvent(context, "startpage", "close");
    }

    /**
     * Called when the main screen goes away. AnalyticsTracker hands every event on as it is
     * logged, so nothing is left pending here.
     */
    public static void flush(Context context) {
    }
}
