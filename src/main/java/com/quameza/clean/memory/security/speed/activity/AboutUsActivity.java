/*
 * Shows the about screen: a toolbar with a back arrow, a version line, a feedback entry and one
 * sentence in which the terms and privacy words are separately tappable. All setup happens in
 * onCreate, and the toolbar's home button closes the activity.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity{

  private Toolbar toolbar;

  private TextView versionView;
  private View feedbackView;
  private TextView termsPrivacyView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_us);

    initToolbar();

    termsPrivacyView = (TextView) findViewById(R.id.id_terms_privacy);

    versionView = (TextView) findViewById(R.id.version);
    versionView.setText(getString(R.string.app_name) + " V1.1.7.4");

    feedbackView = findViewById(R.id.feedback);
    feedbackView.setOnClickListener(new FeedbackClickListener(this));

    //agreement
    {
      TextView termsPrivacy = termsPrivacyView;
      try {
        String terms = getString(R.string.terms);
        String privacy = getString(R.string.privacy);
        // The two words are inserted into the formatted sentence, then located with indexOf, which
        // returns the first match, so each span covers the first place its word appears in the
        // whole sentence.
        String fullText = getString(R.string.terms_and_privacy, terms, privacy);
        int termsStart = fullText.indexOf(terms);
        int privacyStart = fullText.indexOf(privacy);
        SpannableString spannable = new SpannableString(fullText);
        TermsClickListener termsSpan = new TermsClickListener(this);
        PrivacyClickListener privacySpan = new PrivacyClickListener(this);
        // If either word is not found, indexOf gives -1, setSpan throws, and the catch below
        // leaves the view with its layout text because setText has not run yet.
        spannable.setSpan(termsSpan, termsStart, termsStart + terms.length(), 0x21);
        spannable.setSpan(privacySpan, privacyStart, privacyStart + privacy.length(), 0x21);
        termsPrivacy.setText(spannable);
        // Without LinkMovementMethod the clickable spans get no touch events and tapping them does
        // nothing.
        termsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // A colour of 0 has zero alpha, so no highlight shows behind a tapped word.
        termsPrivacy.setHighlightColor(0x0);//设置点击的背景色
      } catch (Exception ex) {
      }
    }
  }

  private void initToolbar() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.actionbar_back);
    setTitle(getString(R.string.about_about_us_text));
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Clearing the menu and returning true leaves the toolbar with no menu items.
    menu.clear();
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        result = true;
        break;
      }
      default: {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }
}
