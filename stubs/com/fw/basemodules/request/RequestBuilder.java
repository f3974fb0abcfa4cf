// Stand-in for the maker's library class com.fw.basemodules.request.RequestBuilder: builds and sends one HTTP
// request with HttpURLConnection. The base URL is ServerSettings.getBaseUrl(context, <the app's URL>).
package com.fw.basemodules.request;

import android.content.Context;
import android.net.Uri;

import com.fw.basemodules.ad.codec.RequestEncoder;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestBuilder {
    public StringParser parser;
    public RequestEncoder encoder;
    private final String baseUrl;
    private final Object option;
    private String path = "";
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private RequestBuilder(Context context, String baseUrl, Object option) {
        this.baseUrl = ServerSettings.getBaseUrl(context, baseUrl);
        this.option = option;
    }

    public static RequestBuilder create(Context context, String baseUrl) {
        return new RequestBuilder(context, baseUrl, null);
    }

    public static RequestBuilder createWithOption(Context context, String baseUrl, Object option) {
        return new RequestBuilder(context, baseUrl, option);
    }

    public RequestBuilder path(String path) {
        this.path = path == null ? "" : path;
        return this;
    }

    public RequestBuilder param(String name, String value) {
        params.put(name, value);
        return this;
    }

    public RequestBuilder jsonParam(String name, JSONObject value) {
        params.put(name, value == null ? null : value.toString());
        return this;
    }

    private String url() {
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    private String query() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(),
                        encoder != null ? encoder.encode(entry.getValue()) : entry.getValue());
            }
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    public Response get() {
        String query = query();
        return send("GET", query.isEmpty() ? url() : url() + "?" + query, null);
    }

    public Response post() {
        return send("POST", url(), query());
    }

    /** Sends the request; null when the server cannot be reached. */
    private Response send(String method, String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Response(code, null);
            }
            InputStream in = connection.getInputStream();
            try {
                Object body = (parser != null ? parser : new StringParser()).parse(in);
                return new Response(code, body);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
