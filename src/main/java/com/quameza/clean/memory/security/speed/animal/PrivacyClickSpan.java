/*
 * Makes part of the about screen's text a link. A click opens a fixed web page through an
 * ACTION_VIEW intent, and the span draws its text underlined in the black_999999 color.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quameza.clean.memory.security.speed.R;

final class PrivacyClickSpan extends ClickableSpan {

	final SheepAbout activity;

	PrivacyClickSpan(SheepAbout activity) {
		this.activity = activity;
	}

	@Override
	final public void onClick(View widget) {
		// Failures such as having no app that can open the page are ignored.
		try {
			Intent intent = new Intent(
					"android.intent.action.VIEW",
					Uri.parse("http://www.appvendor.example/app/privacy.html"));
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	final public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(true);
		ds.setColor(activity.getResources().getColor(R.color.black_999999));
	}
}
