/*
 * Sends a set of packages to the nfc/query path and turns the reply into a list of
 * NotificationEntry rules. buildRequest posts the payload with a query-type parameter taken from
 * the first execute argument. parseResponse transforms the body with StringCipher using -15 and
 * reads data.lists into entries. It also records the server timeout and the fetch time in the
 * "notification" preferences. RuleSync.syncRules is the caller: it writes the returned entries
 * into RuleProvider.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.fw.basemodules.ad.codec.RequestEncoder;
import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.CacheEntry;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.request.Response;
import com.fw.basemodules.request.StringParser;
import com.fw.basemodules.utils.StringCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class QueryRequest extends BaseRequest {
	/**
	 * Values for the qtype parameter. RuleSync passes its type argument as a string, for example
	 * "1".
	 */
	public static int typeFirst = 1;
	public static int typeSecond = 2;
	private JSONObject payload;

	public QueryRequest(Context context, JSONObject payload) {
		super(context, "nfc/query");
		this.payload = payload;
	}

	@Override
	protected final Response buildRequest(String path, String... params) {
		final RequestBuilder build = RequestBuilder.create(
				this.context,
				"https://api.appservice.example");
		build.encoder = new RequestEncoder();
		build.parser = new StringParser();
		// params[0] must exist. If execute is called with no arguments, the lookup throws
		// ArrayIndexOutOfBoundsException.
		return build.path(path).param("qtype", params[0]).jsonParam("data", this.payload).post();
	}

	@Override
	protected final Object parseResponse(Response response, String url, String[] params) {
		return parseRules(response);
	}

	@Override
	protected final Object parseCache(CacheEntry cacheEntry, String[] params) {
		return null;
	}

	/**
	 * Returns null for an empty or unparsable body, a missing data object, or a missing or empty
	 * lists array. In that case the preferences are left untouched, and RuleSync keeps its stored
	 * rules.
	 */
	private List<NotificationEntry> parseRules(Response response) {
		if (response != null) {
			final String result = (String) response.getBody();
			if (!TextUtils.isEmpty(result)) {
				final String data = StringCipher.transform(result, -15);
				try {
					final JSONObject json = new JSONObject(data);
					JSONObject body = json.optJSONObject("data");
					if (body != null) {
						// optLong gives 0 when "timeout" is absent, and that 0 is still saved as
						// rule_timeout.
						long timeout = body.optLong("timeout");
						JSONArray array = body.optJSONArray("lists");
						if (array != null && array.length() > 0) {
							List<NotificationEntry> rules = new ArrayList<NotificationEntry>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject ruleJson = array.optJSONObject(i);
								// Elements that are not JSON objects are skipped. A lists array
								// holding only such elements therefore yields an empty list, not
								// null.
								if (ruleJson != null) {
									NotificationEntry entry = new NotificationEntry();
									// Missing fields default to pkg "", nid 0 and type 0.
									// Category, tag and key are not read, so they keep whatever
									// NotificationEntry starts with.
									entry.packageName = ruleJson.optString("pkg", "");
									entry.notificationId = ruleJson.optInt("nid", 0);
									entry.type = ruleJson.optInt("type", 0);
									rules.add(entry);
								}
							}
							// remember how long the rules stay valid and when they were fetched
							this.context
									.getSharedPreferences("notification", 0)
									.edit()
									.putLong("rule_timeout", timeout * 1)
									.putLong("last_request_rule_time",
											System.currentTimeMillis()).apply();
							return rules;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
