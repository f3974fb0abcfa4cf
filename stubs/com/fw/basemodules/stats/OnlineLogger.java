// Stand-in for the maker's library class (the online log of the maker). It only records locally: SharedPreferences "fw_online_log", key "records" (a JSON array of {"event","value","time"}) (no registry serves it): com.fw.basemodules.stats.OnlineLogger.
package com.fw.basemodules.stats;


import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineLogger {
    public static final String PREFS = "fw_online_log";

    private OnlineLogger() {
    }

    /** Appends one record to the local log. */
    public static synchronized void record(Context context, String event, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONArray records;
        try {
            records = new JSONArray(prefs.getString("records", "[]"));
        } catch (JSONException e) {
            records = new JSONArray();
        }
        try {
            records.put(new JSONObject().put("event", event).put("value", value)
                    .put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString("records", records.toString()).commit();
    }

    /** The app start report. */
    public static void report(Context context) {
        record(context, "report", context.getPackageName());
    }
}
