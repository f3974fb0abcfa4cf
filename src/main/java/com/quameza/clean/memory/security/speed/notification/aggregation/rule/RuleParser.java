package com.quameza.clean.memory.security.speed.notification.aggregation.rule;

import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.fw.basemodules.utils.StringCipher;

import d.a.b.c_2;
import d.a.b.d_2;

public final class RuleParser {

	public static int parseType(String rule) {
		if (!TextUtils.isEmpty(rule)) {
			try {
				final d_2 json = new d_2(StringCipher.transform(rule, -15));
				return json.d("type");
			} catch (c_2 e) {
				e.printStackTrace();
			}
		}
		return NotificationEntry.TYPE_NORMAL;
	}
}
