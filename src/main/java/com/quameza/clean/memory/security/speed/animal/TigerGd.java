/*
 * Shows NotificationGuideFragment under a toolbar titled with the notification cleaner string,
 * using the same guide layout as the spam screen.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.fruit.NotificationGuideFragment;

public class TigerGd extends BaseActivity2 {
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_guide);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.notification_cleaner));
        // No arguments bundle is passed; the fragment's class name doubles as its tag.
        showFragment(NotificationGuideFragment.class, null, NotificationGuideFragment.class.getName());
    }
}
