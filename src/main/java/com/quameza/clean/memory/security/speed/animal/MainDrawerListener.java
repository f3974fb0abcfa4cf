/*
 * Passes every drawer event (slide, open, close and state change) unchanged to the Lion activity's
 * drawerToggle; Lion registers this listener on its DrawerLayout in onCreate.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class MainDrawerListener implements DrawerLayout.DrawerListener {

    final Lion activity;

    MainDrawerListener(Lion activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) {
        // DrawerLayout reports slideOffset from 0 when closed to 1 when fully open.
        activity.drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        activity.drawerToggle.onDrawerOpened(drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        activity.drawerToggle.onDrawerClosed(drawerView);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        activity.drawerToggle.onDrawerStateChanged(newState);
    }
}
