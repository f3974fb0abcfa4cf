package com.quameza.clean.memory.security.speed.notification.aggregation.request;

import android.content.Context;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.fw.basemodules.ad.codec.RequestEncoder;
import com.fw.basemodules.request.BaseRequest;
import com.fw.basemodules.request.RequestBuilder;
import com.fw.basemodules.utils.StringCipher;

import d.a.b.b_2;
import d.a.b.c_2;
import d.a.b.d_2;
import d.a.c.a.l;

import java.util.ArrayList;
import java.util.List;

public final class QueryRequest extends BaseRequest {
	public static int typeFirst = 1;
	public static int typeSecond = 2;
	private d_2 payload;

	public QueryRequest(Context context, d_2 payload) {
		super(context, "nfc/query");
		this.payload = payload;
	}

	@Override
	protected final l buildRequest(String path, String... params) {
		final RequestBuilder build = RequestBuilder.create(
				this.context,
				"http://api.appservice.example");
		build.encoder = new RequestEncoder();
		build.parser = new d.a.c.a.d_2();
		return build.path(path).param("qtype", params[0]).jsonParam("data", this.payload).post();
	}

	@Override
	protected final Object parseResponse(l response, String url, String[] params) {
		return parseRules(response);
	}

	@Override
	protected final Object parseCache(d.a.a.a_2 cacheEntry, String[] params) {
		return null;
	}

	private List<NotificationEntry> parseRules(l response) {
		if (response != null) {
			final String result = (String) response.a();
			if (!TextUtils.isEmpty(result)) {
				final String data = StringCipher.transform(result, -15);
				try {
					final d_2 json = new d_2(data);
					d_2 body = json.g("data");
					if (body != null) {
						long timeout = body.e("timeout");
						b_2 array = body.f("lists");
						if (array != null && array.a() > 0) {
							List<NotificationEntry> rules = new ArrayList<NotificationEntry>();
							for (int i = 0; i < array.a(); i++) {
								d_2 ruleJson = array.e(i);
								if (ruleJson != null) {
									NotificationEntry entry = new NotificationEntry();
									entry.packageName = ruleJson.a("pkg", "");
									entry.notificationId = ruleJson.b("nid", 0);
									entry.type = ruleJson.b("type", 0);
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
				} catch (c_2 e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
