package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;

import d.a.c.a.d_2;
import d.a.c.a.l;

public final class ConfigRequest extends BaseRequest {

	public ConfigRequest(Context context) {
		super(context, "nfc/config");
	}

	@Override
	protected final l buildRequest(String path, String... params) {
		final RequestBuilder build = RequestBuilder.create(
				this.context,
				"http://api.appservice.example");
		build.parser = new d_2();
		return build.path(path).get();
	}

	@Override
	protected final Object parseResponse(l response, String url, String[] params) {
		if (response != null) {
			final String result = (String) response.a();
			if (!TextUtils.isEmpty(result)) {
				return StringCipher.transform(result, -15);
			}
		}
		return null;
	}

	@Override
	protected final Object parseCache(d.a.a.a_2 cacheEntry, String[] params) {
		return null;
	}
}
