// Stand-in for the analytics SDK session. It only records locally: SharedPreferences "analytics_local", key "events" (one line per event) and "count" (no registry serves it): e.a.a.AnalyticsSession.
package e.a.a;


import android.content.Context;
import android.content.SharedPreferences;

public final class AnalyticsSession {
    private final Context context;
    private final String appId;

    AnalyticsSession(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static final class Event {
        final String text;

        Event(String text) {
            this.text = text;
        }
    }

    public static Event createEvent(String action, String label, String value, int count, boolean unique) {
        return new Event(action + "|" + label + "|" + value + "|" + count + "|" + unique);
    }

    public void track(String category, String action, String label, boolean unique) {
        send(new Event(category + "|" + action + "|" + label + "|1|" + unique));
    }

    public synchronized void send(Event event) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_local", Context.MODE_PRIVATE);
        String events = prefs.getString("events", "");
        prefs.edit().putString("events", events + event.text + "\n")
                .putInt("count", prefs.getInt("count", 0) + 1).apply();
    }
}
