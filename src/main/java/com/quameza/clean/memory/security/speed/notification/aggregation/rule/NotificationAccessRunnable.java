/*
 * Fetches the remote configuration through ConfigRequest and stores its switch state in the
 * private "notification" preferences. The values saved are switch_on, switch_timeout and
 * last_switch_time, the time of this update. run calls execute on the current thread and uses its
 * result directly, so the runnable should be posted to a background executor.
 */
package com.quameza.clean.memory.security.speed.notification.aggregation.rule;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quameza.clean.memory.security.speed.notification.aggregation.request.ConfigRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationAccessRunnable implements Runnable {

	private final Context context;

	public NotificationAccessRunnable(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		final ConfigRequest request = new ConfigRequest(context);
		// ConfigRequest has already applied StringCipher.transform, so the result is plain JSON
		// text, or null.
		final String result = (String) request.execute();
		if (!TextUtils.isEmpty(result)) {
			final SharedPreferences sharedPreferences = context
					.getSharedPreferences("notification", 0);
			try {
				final JSONObject json = new JSONObject(result);
				JSONObject body = json.optJSONObject("data");
				if (body != null) {
					// Both optInt and optLong give 0 for missing keys. A reply with data but no
					// switch field therefore stores switch_on 0 and the current time.
					int switchOn = body.optInt("switch");
					long switchTimeout = body.optLong("timeout");
					sharedPreferences.edit().putInt("switch_on", switchOn)
							.putLong("switch_timeout", switchTimeout * 1)
							.putLong("last_switch_time", System.currentTimeMillis())
							.apply();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
