/*
 * Posts the user info array to the server as one form parameter named data and reports whether it
 * was accepted. The constructor only stores its arguments. send does the whole network round trip
 * on the calling thread, so it must not be called from the main thread.
 */
package com.quameza.clean.memory.security.speed.api;

import android.content.Context;

import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.request.StringParser;

import org.json.JSONArray;

/**
 * Sends the one-time user info (language, number of apps, install source and time) to the maker's
 * server through the maker's request stack. Runs on the calling thread.
 */
public final class UserInfoUploader {
    private final Context context;
    private final JSONArray info;

    public UserInfoUploader(Context context, JSONArray info) {
        this.context = context;
        this.info = info;
    }

    /** True when the server took the info (HTTP 2xx). */
    public boolean send() {
        RequestBuilder builder = RequestBuilder.create(context, "http://api.appservice.example");
        builder.parser = new StringParser();
        Response response = builder.path("user/info").param("data", info.toString()).post();
        // No response at all counts as failure, as does any code outside 200–299.
        return response != null && response.code >= 200 && response.code < 300;
    }
}
