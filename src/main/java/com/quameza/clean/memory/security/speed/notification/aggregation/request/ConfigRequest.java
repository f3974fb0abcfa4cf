/*
 * Fetches a configuration document with a GET on the nfc/config path and no parameters. The text
 * body is passed through StringCipher.transform with the argument -15 and returned as a String.
 * NotificationAccessRunnable then parses that string as JSON. Nothing is read from cache, since
 * parseCache always returns null.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.CacheEntry;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.request.StringParser;
import com.fw.basemodules.utils.StringCipher;


public final class ConfigRequest extends BaseRequest {

	public ConfigRequest(Context context) {
		super(context, "nfc/config");
	}

	@Override
	protected final Response buildRequest(String path, String... params) {
		final RequestBuilder build = RequestBuilder.create(
				this.context,
				"http://api.appservice.example");
		// StringParser makes response.getBody() a String, which parseResponse casts to without
		// checking.
		build.parser = new StringParser();
		return build.path(path).get();
	}

	@Override
	protected final Object parseResponse(Response response, String url, String[] params) {
		if (response != null) {
			final String result = (String) response.getBody();
			// A missing response, a null body or an empty body all give null, so callers see a
			// single "no result" value.
			if (!TextUtils.isEmpty(result)) {
				return StringCipher.transform(result, -15);
			}
		}
		return null;
	}

	@Override
	protected final Object parseCache(CacheEntry cacheEntry, String[] params) {
		return null;
	}
}
