/*
 * Downloads the notification whitelist with a GET on the config/notifyWhiteLists path. It returns
 * the body text unchanged, with no StringCipher step, unlike ConfigRequest. parseCache returns
 * null, so every call goes to the network. How the text is interpreted is left to the caller.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;

import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.CacheEntry;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.request.StringParser;


public final class WhiteListRequest extends BaseRequest {

    public WhiteListRequest(Context context) {
        super(context, "config/notifyWhiteLists");
    }

    @Override
    protected final Response buildRequest(String path, String... params) {
        final RequestBuilder build = RequestBuilder.create(
                this.context,
                "http://api.appservice.example");
        build.parser = new StringParser();
        // No query parameters are sent. The path given to the constructor is the whole request.
        return build.path(path).get();
    }

    @Override
    protected final Object parseResponse(Response response, String url, String[] params) {
		if (response != null) {
			final String result = (String) response.getBody();
			// Only a null body becomes null. An empty string is returned as is, whereas
			// ConfigRequest maps that case to null.
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	protected final Object parseCache(CacheEntry cacheEntry, String[] params) {
		return null;
	}
}
