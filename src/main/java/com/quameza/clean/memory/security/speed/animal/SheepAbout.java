/*
 * Shows the about screen: a version label, a feedback entry that starts an email, and a
 * terms-and-privacy sentence whose two names are clickable. The toolbar back arrow closes the
 * screen, and the options menu is kept empty.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.fw.basemodules.utils.DeviceUtils;

public class SheepAbout extends BaseActivity {

    private Toolbar toolbar;
    private TextView versionView;
    private TextView termsView;
    private View feedbackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.about_about_us_text));

        termsView = (TextView) findViewById(R.id.id_terms_privacy);
        versionView = (TextView) findViewById(R.id.version);
        versionView.setText(getString(R.string.app_name) + " V1.3.7.6");

        feedbackView = findViewById(R.id.feedback);
        feedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subject is the formatted feedback_email_subject string with the app version,
                // followed in parentheses by the brand, model, OS release and device id, joined by
                // one space and then underscores.
                FormatUtils.sendFeedbackEmail(SheepAbout.this, getString(R.string.feedback_email_subject,
                        DeviceUtils.getAppVersion(SheepAbout.this))
                        + "(" + Build.BRAND + " " + Build.MODEL + "_" + Build.VERSION.RELEASE
                        + "_" + DeviceUtils.getDeviceId(SheepAbout.this) + ")");
            }
        });


        SpannableString spannableString = null;
        TextView tv = termsView;
        try {
            String terms = getString(R.string.terms);
            String privacy = getString(R.string.privacy);
            String s = getString(R.string.terms_and_privacy, terms, privacy);
            // indexOf finds the first occurrence of each name. If a name is missing from the
            // formatted sentence, it returns -1, setSpan throws, and the catch leaves the view's
            // text as it was.
            int termsStartIndex = s.indexOf(terms);
            int privacyStartIndex = s.indexOf(privacy);

            spannableString = new SpannableString(s);

            ClickableSpan termsClickSpan = new TermsClickSpan(this);
            ClickableSpan privacyClickSpan = new PrivacyClickSpan(this);

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            spannableString.setSpan(termsClickSpan, termsStartIndex, termsStartIndex
                            + terms.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(privacyClickSpan, privacyStartIndex, privacyStartIndex
                            + privacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            // LinkMovementMethod lets the spans receive taps; the transparent highlight hides the
            // colored box that is otherwise drawn over a pressed link.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true gives an options menu with no items.
        menu.clear();
        return true;
    }

}
