// Stand-in support for the maker's request stack (com.fw.basemodules.request): where the stand-in sends its
// HTTP requests. The base URL comes from the system property "fw.server.url" or the SharedPreferences file
// "fw_server" key "base_url" (e.g. http://127.0.0.1:PORT/ for a local server); without either, the URL the
// app passes is used as it is.
package com.fw.basemodules.request;

import android.content.Context;
import android.text.TextUtils;

public final class ServerSettings {
    public static final String PROPERTY = "fw.server.url";
    public static final String PREFS = "fw_server";
    public static final String KEY_BASE_URL = "base_url";

    private ServerSettings() {
    }

    public static String getBaseUrl(Context context, String fallback) {
        String url = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(url) && context != null) {
            url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        }
        return TextUtils.isEmpty(url) ? fallback : url;
    }

    public static void setBaseUrl(Context context, String url) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, url).apply();
    }
}
