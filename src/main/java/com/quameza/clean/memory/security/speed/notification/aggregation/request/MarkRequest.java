package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.ModuleConfig;
import com.fw.basemodules.ad.codec.RequestEncoder;
import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;

import d.a.b.c_2;
import d.a.b.d_2;
import d.a.c.a.l;

public final class MarkRequest extends BaseRequest {

	private d_2 payload;

	public MarkRequest(Context context, d_2 payload) {
		super(context, "nfc/mark");
		this.payload = payload;
	}

	@Override
	protected final l buildRequest(String path, String... args) {
		final RequestBuilder requestBuilder = RequestBuilder.createWithOption(this.context,
				"https://collect.metrics.example", ModuleConfig.Logs.option);
		requestBuilder.encoder = new RequestEncoder();
		requestBuilder.parser = new d.a.c.a.d_2();
		return requestBuilder.path(path).param("appid", "YOUR_APP_ID")
				.jsonParam("data", this.payload).post();
	}

	@Override
	protected final Object parseResponse(l response, String url, String[] params) {
		return parseCode(response);
	}

	@Override
	protected final Object parseCache(d.a.a.a_2 cacheEntry, String[] params) {
		return null;
	}

	private static Integer parseCode(l response) {
		if (response != null) {
			final String result = (String) response.a();
			if (!TextUtils.isEmpty(result)) {
				// the response body is encoded and has to be decoded before parsing
				final String data = StringCipher.transform(result, -15);
				try {
					final d_2 json = new d_2(data);
					return json.b("code", -1);
				} catch (c_2 e) {
					e.printStackTrace();
				}
			}

		}
		return -1;
	}
}
