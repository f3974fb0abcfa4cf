// Stand-in for the analytics SDK behind device/AnalyticsTracker. Nothing is sent: the session records locally (no registry serves it): e.a.a.AnalyticsClient.
package e.a.a;


import android.content.Context;

public final class AnalyticsClient {
    private static boolean started;
    private final AnalyticsSession session;

    private AnalyticsClient(Context context, String appId, String serverUrl, String appKey) {
        this.session = new AnalyticsSession(context.getApplicationContext(), appId);
    }

    public static AnalyticsClient init(Context context, String appId, String serverUrl, String appKey) {
        return new AnalyticsClient(context, appId, serverUrl, appKey);
    }

    public AnalyticsSession getSession() {
        return session;
    }

    /** Starts the session clock of the SDK. */
    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
