/*
 * Decides at launch whether to show a first-run consent screen or go straight to the Lion
 * activity, based on a flag in the "CleanAndroid" preferences. On a first run it sets up two
 * checkboxes that both start checked. It also sets up a start area that proceeds only while the
 * terms box is checked, and a text with two tappable links. Accepting stores the first-launch time
 * and the flag, so later launches skip the screen. On both paths analytics are reported
 * afterwards, and launched tells onDestroy whether the user went on to Lion or left the guide.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.device.EventTracker;

public class SheepGuide extends Activity {
    /**
     * Set only by openLion. onDestroy logs a close event only while this is still false.
     */
    private boolean launched;
    SharedPreferences preferences;
    View bottomLayout;
    int translationDistance;
    boolean termsChecked;
    boolean privacyChecked;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_guide_infos);
        launched = false;
        preferences = getSharedPreferences("CleanAndroid", MODE_PRIVATE);
        // Once the flag is stored, none of the guide views are wired up and the activity hands off
        // to Lion immediately.
        if (preferences.getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false)) {
            openLion();
        } else {
            bottomLayout = findViewById(R.id.bottom_layout);
            final View startButtonLayout = findViewById(R.id.guide_start_btn_layout);
            translationDistance = getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
            findViewById(R.id.id_terms_privacy_layout);
            final ImageView termsCheckbox = (ImageView) findViewById(R.id.checkbox);
            final ImageView privacyCheckbox = (ImageView) findViewById(R.id.lock_checkbox);
            // The bottom layout acts as the start button. Tapping it with the terms box unchecked
            // only logs the tap and shows a toast.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (!termsChecked) {
                        EventTracker.logEvent(SheepGuide.this, "startpage", "start_no");
                        Toast.makeText(SheepGuide.this, SheepGuide.this.getString(R.string.guide_btn_disable_toast), Toast.LENGTH_SHORT).show();
                    } else {
                        EventTracker.logEvent(SheepGuide.this, "startpage", "start_yes");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("SP_FIRST_LAUNCHER_TIME", System.currentTimeMillis());
                        editor.putBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", true);
                        // commit writes synchronously, so the flag and time are stored before
                        // openLion finishes this activity.
                        editor.commit();
                        openLion();
                    }
                }
            });
            // The start area begins enabled because the terms box starts checked.
            termsChecked = true;
            termsCheckbox.setImageResource(termsChecked ? R.drawable.ic_guide_checkbox_selected : R.drawable.ic_guide_checkbox_normal);
            termsCheckbox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    SheepGuide.this.termsChecked = !SheepGuide.this.termsChecked;
                    boolean checked = SheepGuide.this.termsChecked;
                    int imageRes = R.drawable.ic_guide_checkbox_normal;
                    if (checked) {
                        imageRes = R.drawable.ic_guide_checkbox_selected;
                    }
                    termsCheckbox.setImageResource(imageRes);
                    if (!SheepGuide.this.termsChecked) {
                        // The start area's background follows termsChecked: a flat disabled colour
                        // when unchecked, the normal drawable when checked.
                        startButtonLayout.setBackgroundColor(SheepGuide.this.getResources().getColor(R.color.guide_start_btn_color_disabled));
                    } else {
                        startButtonLayout.setBackgroundResource(R.drawable.guide_start_btn_bg);
                    }
                }
            });
            // Starts checked; tapping toggles the value and its icon.
            privacyChecked = true;
            privacyCheckbox.setImageResource(!privacyChecked ? R.drawable.ic_guide_checkbox_normal : R.drawable.ic_guide_checkbox_selected);
            privacyCheckbox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    SheepGuide.this.privacyChecked = !SheepGuide.this.privacyChecked;
                    int imageRes = R.drawable.ic_guide_checkbox_normal;
                    if (SheepGuide.this.privacyChecked) {
                        imageRes = R.drawable.ic_guide_checkbox_selected;
                    }
                    privacyCheckbox.setImageResource(imageRes);
                }
            });
            TextView termsPrivacyView = (TextView) findViewById(R.id.id_terms_privacy);
            try {
                String terms = getString(R.string.terms);
                String privacy = getString(R.string.privacy);
                String guideText = getString(R.string.guide_terms_privacy, terms, privacy);
                // The spans are placed where each word appears in the formatted text. If either
                // word is missing, indexOf returns -1, setSpan throws, and the outer catch leaves
                // the view without links.
                int termsIndex = guideText.indexOf(terms);
                int privacyIndex = guideText.indexOf(privacy);
                SpannableString spannable = new SpannableString(guideText);
                ClickableSpan termsSpan = new ClickableSpan() {
                    public final void onClick(View widget) {
                        // Any failure to start the viewer, such as no app handling the intent, is
                        // swallowed so a tap cannot crash the guide.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.app-vendor.example/policy/privacy.html"));
                            SheepGuide.this.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                    public final void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.black_999999));
                    }
                };
                ClickableSpan privacySpan = new ClickableSpan() {
                    public final void onClick(View widget) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.app-vendor.example/policy/privacy.html"));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                    public final void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.black_999999));
                    }
                };
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not
                // extend the span.
                spannable.setSpan(termsSpan, termsIndex, termsIndex + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsPrivacyView.setText(spannable);
                // Without LinkMovementMethod, taps on the ClickableSpans would not reach their
                // onClick.
                termsPrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
                // With a transparent highlight colour, a tapped link shows no selection
                // background.
                termsPrivacyView.setHighlightColor(Color.TRANSPARENT);
            } catch (Exception e) {
            }
            EventTracker.logEvent(this, "startpage", "null");
        }
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
        // The analytics calls run on both paths, including after openLion, because finish() does
        // not stop the rest of onCreate from executing.
        if (AnalyticsTracker.isReachDue()) {
            tracker.trackReach();
        }
        tracker.trackEvent("login");
    }

    protected void onDestroy() {
        if (!launched) {
            // A close is logged only when the user leaves without reaching Lion.
            EventTracker.trackClose(this);
        }
        super.onDestroy();
    }

    /**
     * launched is set before finish() so that onDestroy treats the hand-off to Lion as a launch,
     * not a close.
     */
    final void openLion() {
        Intent intent = new Intent();
        intent.setClass(this, Lion.class);
        startActivity(intent);
        launched = true;
        finish();
    }
}
