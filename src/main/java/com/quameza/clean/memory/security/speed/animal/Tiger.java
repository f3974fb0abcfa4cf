/*
 * Sets up the toolbar, then combines an intent extra and a stored preference into one first-use
 * flag and clears the stored flag. It then shows NotificationCleanFragment with that flag in a
 * bundle under "IsFirstTimeUse".
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.fruit.NotificationCleanFragment;

/**
 * Notification cleaner. It decides whether this is the first use and passes that to the
 * fragment.
 */
public class Tiger extends BaseActivity2 {
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_cleaner_guide);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.notification_cleaner));

        Intent intent = getIntent();
        if (intent != null) {
            // An extra of true wins; otherwise the stored value is used, and it counts as true
            // when it was never written. For example, a first launch without the extra gives true
            // and stores false, so the next launch gives false.
            isFirstTimeUse = intent.getBooleanExtra("first_time_use_notification_clean", false);
            if (!isFirstTimeUse) {
                SharedPreferences preferences = getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);
                isFirstTimeUse = preferences.getBoolean("first_time_use_notification_clean", true);
            }
            // Clearing the stored flag means first use is reported only once from preferences;
            // after that only a caller passing the extra as true can report it again.
            if (isFirstTimeUse) {
                // set first time use to be false
                SharedPreferences preferences = getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);
                preferences.edit().putBoolean("first_time_use_notification_clean", false).apply();
            }
        }

        // If the intent is null, the field keeps its initial false, so the fragment is told this
        // is not the first use.
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsFirstTimeUse", isFirstTimeUse);
        showFragment(NotificationCleanFragment.class, bundle,
                NotificationCleanFragment.class.getName());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, including home, so no menu selection is handled in this
        // activity.
        return false;
    }

    private boolean isFirstTimeUse = false;
}
