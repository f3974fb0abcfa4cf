/*
 * Posts an encoded JSON payload to the nfc/mark path and reduces the reply to an integer status.
 * The request carries an appid parameter and the payload under "data", encoded by RequestEncoder
 * and sent with ModuleConfig.Logs.option. parseCode transforms the body with StringCipher using
 * -15, reads "code", and returns -1 for every failure path. Nothing is served from cache.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.fw.basemodules.ModuleConfig;
import com.fw.basemodules.ad.codec.RequestEncoder;
import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.CacheEntry;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.request.StringParser;
import com.fw.basemodules.utils.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarkRequest extends BaseRequest {

	/**
	 * Sent as-is as the "data" JSON parameter. It is stored by reference, so changes made to the
	 * object before execute runs are sent too.
	 */
	private JSONObject payload;

	public MarkRequest(Context context, JSONObject payload) {
		super(context, "nfc/mark");
		this.payload = payload;
	}

	@Override
	protected final Response buildRequest(String path, String... args) {
		// createWithOption passes ModuleConfig.Logs.option to the builder, where QueryRequest uses
		// plain create.
		final RequestBuilder requestBuilder = RequestBuilder.createWithOption(this.context,
				"https://collect.metrics.example", ModuleConfig.Logs.option);
		requestBuilder.encoder = new RequestEncoder();
		requestBuilder.parser = new StringParser();
		return requestBuilder.path(path).param("appid", "YOUR_APP_ID")
				.jsonParam("data", this.payload).post();
	}

	@Override
	protected final Object parseResponse(Response response, String url, String[] params) {
		return parseCode(response);
	}

	@Override
	protected final Object parseCache(CacheEntry cacheEntry, String[] params) {
		return null;
	}

	/**
	 * Returns the server's "code" as an Integer, boxed from the int.
	 */
	private static Integer parseCode(Response response) {
		if (response != null) {
			final String result = (String) response.getBody();
			if (!TextUtils.isEmpty(result)) {
				// the response body is encoded and has to be decoded before parsing
				final String data = StringCipher.transform(result, -15);
				try {
					final JSONObject json = new JSONObject(data);
					// optInt falls back to -1 when "code" is missing or not numeric. That value
					// matches the result for a null, empty or non-JSON body.
					return json.optInt("code", -1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return -1;
	}
}
