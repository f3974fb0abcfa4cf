/*
 * Keeps one analytics session for the app. getInstance builds a single tracker on first use, and
 * its constructor initialises the client, takes its session and starts the client. Later calls
 * reuse that tracker. track and trackEvent pass events to the session, and trackReach also stamps
 * the static lastReachTime that isReachDue compares against.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import e.a.a.AnalyticsClient;
import e.a.a.AnalyticsSession;

public final class AnalyticsTracker {

    private AnalyticsClient client;
    public AnalyticsSession sdk;

    private static AnalyticsTracker instance;
    private Context appContext;

    /**
     * The lock on the AnalyticsClient class makes the null check and the creation one step, so
     * concurrent first calls still build only one tracker; later calls ignore the target they
     * pass.
     */
    public static AnalyticsTracker getInstance(Context target) {
        synchronized (AnalyticsClient.class) {
            if (instance == null) {
                instance = new AnalyticsTracker(target);
                instance.appContext = target.getApplicationContext();
            }

            return instance;
        }
    }

    private AnalyticsTracker(Context target) {
        // Checked before any client call, so a null context fails here with
        // IllegalArgumentException rather than inside init.
        if (target == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.client = AnalyticsClient.init(target, APP_ID, SERVER_URL, APP_KEY);
        this.sdk = client.getSession();
        AnalyticsClient.start();
    }

    public void track(String category, String action, String label) {
        if (sdk != null) {
            sdk.track(category, action, label, false);
        }
    }

    public void trackEvent(String action) {
        if (sdk != null) {
            sdk.send(AnalyticsSession.createEvent(action, null, null, 1, true));
        }
    }

    public void trackReach() {
        trackEvent("reach");
        lastReachTime = System.currentTimeMillis();
    }

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SERVER_URL = "https://stats.example";
    private static final String APP_KEY = "YOUR_APP_KEY";

    public static long lastReachTime = 0;

    public static boolean isReachDue() {
        long now = System.currentTimeMillis();
        // True when more than ten minutes (600000 ms) have passed or the calendar day has changed;
        // while lastReachTime is still 0 the gap is huge, so the first check is always true.
        return now - lastReachTime > 10 * 60 * 1000
                || !isSameDay(now, lastReachTime);
    }

    /**
     * Compares year and day-of-year in the default calendar and time zone; any exception counts as
     * different days.
     */
    private static boolean isSameDay(long a, long b) {
        try {
            Calendar calA = Calendar.getInstance();
            calA.setTime(new Date(a));

            Calendar calB = Calendar.getInstance();
            calB.setTime(new Date(b));

            return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                    && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);

        } catch (Exception e) {
        }
        return false;
    }
}
