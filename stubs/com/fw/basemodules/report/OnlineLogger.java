// Stand-in for the maker's library class (records and uploads the online log of the maker). Nothing leaves the device: record() appends to the local log of stats.OnlineLogger and upload() only marks the records as sent (SharedPreferences "fw_online_log": "uploaded_count", "last_upload_time") (no registry serves it): com.fw.basemodules.report.OnlineLogger.
package com.fw.basemodules.report;


import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public final class OnlineLogger {

    private OnlineLogger() {
    }

    public static void record(Context context, Object extra) {
        com.fw.basemodules.stats.OnlineLogger.record(context, "record", extra == null ? null : String.valueOf(extra));
    }

    public static synchronized void upload(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                com.fw.basemodules.stats.OnlineLogger.PREFS, Context.MODE_PRIVATE);
        int count;
        try {
            count = new JSONArray(prefs.getString("records", "[]")).length();
        } catch (JSONException e) {
            count = 0;
        }
        prefs.edit().putInt("uploaded_count", count).putLong("last_upload_time", System.currentTimeMillis()).commit();
    }
}
