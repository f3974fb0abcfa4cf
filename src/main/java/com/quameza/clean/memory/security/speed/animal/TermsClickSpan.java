/*
 * Turns a stretch of the about screen's text into a link that opens a fixed web page through an
 * ACTION_VIEW intent. The text is drawn underlined in the black_999999 color.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quameza.clean.memory.security.speed.R;

final class TermsClickSpan extends ClickableSpan {

    final SheepAbout activity;

    TermsClickSpan(SheepAbout activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View widget) {
        // Any exception from startActivity is swallowed, so on a device with no app that can open
        // the page, the click does nothing.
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
