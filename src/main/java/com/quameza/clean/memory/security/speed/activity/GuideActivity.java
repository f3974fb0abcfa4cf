/*
 * Serves as the launch guide: when SP_FIRST_TIME_INSTALL_LAUNCHER is set it goes straight to
 * MainActivity, otherwise it shows the guide with a terms-and-privacy checkbox, a smart-lock
 * checkbox and a terms text holding two tappable spans. Both paths then start the tracking library
 * and log a "login" analytics event. The launched flag records whether MainActivity was started,
 * so onDestroy logs an exit only when the user left without going on.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.util.AnalyticsHelper;
import com.quameza.clean.memory.security.speed.util.AnalyticsTracker;

public class GuideActivity extends Activity {

    int translationDistance;

    /**
     * Both start true and the checkbox images are set to match.
     */
    boolean termsChecked, lockChecked;

    private boolean launched;

    View bottomLayout;

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_infos);

        launched = false;

        prefs = getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);

        boolean firstTimeInstallLauncher = prefs.getBoolean(
                "SP_FIRST_TIME_INSTALL_LAUNCHER", false);
        // openMainActivity finishes the activity, but onCreate still continues to the analytics
        // calls below.
        if (firstTimeInstallLauncher) {
            openMainActivity();
        } else {
            bottomLayout = (View) findViewById(R.id.bottom_layout);
            View startButtonLayout = findViewById(R.id.guide_start_btn_layout);
            translationDistance = getResources().getDimensionPixelSize(
                    R.dimen.guide_file_translation_distance);

            View termsPrivacyLayout = findViewById(R.id.id_terms_privacy_layout);
            ImageView checkBox = (ImageView) findViewById(R.id.checkbox);
            View smartLockLayout = findViewById(R.id.id_smart_lock_layout);
            ImageView smartLockCheckBox = (ImageView) findViewById(R.id.lock_checkbox);

            bottomLayout.setOnClickListener(new BottomClickListener(this));

            boolean termsPrivacy = true;
            termsChecked = termsPrivacy;
            checkBox.setImageResource(termsPrivacy ? R.drawable.ic_guide_checkbox_selected
                    : R.drawable.ic_guide_checkbox_normal);
            checkBox.setOnClickListener(new TermsCheckListener(this, checkBox,
                    startButtonLayout));

            boolean smartLock = true;
            lockChecked = smartLock;
            smartLockCheckBox.setImageResource(smartLock ? R.drawable.ic_guide_checkbox_selected
                    : R.drawable.ic_guide_checkbox_normal);
            smartLockCheckBox.setOnClickListener(new LockCheckListener(this, smartLockCheckBox));

            TextView termsView = (TextView) findViewById(R.id.id_terms_privacy);
            // If a translation lacks either word verbatim, indexOf gives -1 and setSpan throws;
            // the exception is swallowed before setText, so the view keeps the text from the
            // layout.
            try {
                String terms = getString(R.string.terms);
                String privacy = getString(R.string.privacy);
                String termsPrivacyText = getString(R.string.guide_terms_privacy, terms, privacy);
                int termsStart = termsPrivacyText.indexOf(terms);
                int privacyStart = termsPrivacyText.indexOf(privacy);

                SpannableString spanText = new SpannableString(termsPrivacyText);
                TermsSpan termsSpan = new TermsSpan(this);
                PrivacySpan privacySpan = new PrivacySpan(this);
                spanText.setSpan(termsSpan, termsStart, termsStart + terms.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(privacySpan, privacyStart, privacyStart + privacy.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsView.setText(spanText);
                // LinkMovementMethod passes taps on the text to its spans, and the transparent
                // highlight hides the press color.
                termsView.setMovementMethod(LinkMovementMethod.getInstance());
                termsView.setHighlightColor(Color.TRANSPARENT);
            } catch (Exception e) {
            }

            AnalyticsTracker.trackEvent(this, "startpage", "null");
        }

        com.a.c_2.b("YOUR_DEV_KEY");
        com.a.c_2.a(this);

        AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance(this);
        // Setup runs only when needsSetup reports it is required, while "login" is logged on every
        // launch.
        if (AnalyticsHelper.needsSetup()) {
            analyticsHelper.setup();
        }
        analyticsHelper.logEvent("login");

    }

    @Override
    protected void onDestroy() {
        // Only an exit without starting MainActivity is tracked.
        if (!launched) {
            AnalyticsTracker.trackExit(this);
        }

        super.onDestroy();
    }

    final void openMainActivity() {
        Intent launcher = new Intent();
        launcher.setClass(this, MainActivity.class);
        startActivity(launcher);
        // Set before finish so that onDestroy, which follows, skips the exit event.
        launched = true;
        finish();
    }

}
