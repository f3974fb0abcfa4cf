// Stand-in for the maker's library class com.fw.basemodules.request.BaseRequest: one request to the maker's
// server, run synchronously by execute() (callers run it off the main thread).
package com.fw.basemodules.request;

import android.content.Context;

public abstract class BaseRequest {
    protected Context context;
    private final String path;

    public BaseRequest(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    protected abstract Response buildRequest(String path, String... params);

    protected abstract Object parseResponse(Response response, String url, String[] params);

    protected abstract Object parseCache(CacheEntry cacheEntry, String[] params);

    public Object execute(String... params) {
        Response response = buildRequest(path, params);
        return parseResponse(response, path, params);
    }
}
