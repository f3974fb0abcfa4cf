package com.quameza.clean.memory.security.speed.animal;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Forwards each drawer callback, with the same arguments, to the matching method of
 * activity.drawerToggle.
 */
final class MainDrawerListener implements DrawerLayout.c_2 {

    final Lion activity;

    MainDrawerListener(Lion activity) {
        this.activity = activity;
    }

    @Override
    public final void a(View drawerView, float slideOffset) {
        activity.drawerToggle.a(drawerView, slideOffset);
    }

    @Override
    public final void a(View drawerView) {
        activity.drawerToggle.a(drawerView);
    }

    @Override
    public final void b(View drawerView) {
        activity.drawerToggle.b(drawerView);
    }
}
