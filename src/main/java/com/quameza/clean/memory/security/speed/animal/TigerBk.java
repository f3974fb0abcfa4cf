/*
 * Hosts NotificationCleanFragment under a toolbar with the spam title, passing page_from 2 in the
 * fragment's arguments.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.fruit.NotificationCleanFragment;

public class TigerBk extends BaseActivity2 {
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_guide);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.spam));
        Bundle bundle = new Bundle();
        bundle.putInt("page_from", 2);
        showFragment(NotificationCleanFragment.class, bundle, NotificationCleanFragment.class.getName());

    }

    /**
     * Returns false for every item without calling the superclass, so this activity handles no
     * menu item itself, the home button included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
