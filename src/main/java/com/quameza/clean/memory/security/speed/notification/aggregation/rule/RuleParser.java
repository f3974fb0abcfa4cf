/*
 * Reads the type field from a rule string stored by RuleSync.encodeRule. It applies the same
 * StringCipher.transform call with -15 before parsing the JSON.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.rule;

import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.fw.basemodules.utils.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class RuleParser {

	public static int parseType(String rule) {
		if (!TextUtils.isEmpty(rule)) {
			try {
				final JSONObject json = new JSONObject(StringCipher.transform(rule, -15));
				return json.getInt("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A null, empty, unparsable or type-less rule string falls back to
		// NotificationEntry.TYPE_NORMAL, so callers always get a usable type.
		return NotificationEntry.TYPE_NORMAL;
	}
}
