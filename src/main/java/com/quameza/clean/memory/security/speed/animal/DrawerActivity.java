/*
 * Base for screens that put their own layout inside a shared navigation drawer shell. onCreate
 * installs the shell layout, reuses or adds the SlideMenuFragment in the left drawer and builds a
 * drawer toggle with its indicator turned off. After that, the subclass's setContentView calls
 * inflate into the content frame, and it may call setupDrawer or showDrawerIndicator. The home and
 * Back actions close or open the drawer, pop the fragment back stack or finish. Activity results
 * are passed on to each added fragment. When the interceptor field is set, it decides whether the
 * drawer locks closed after the menu closes.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.fruit.SlideMenuFragment;

import java.util.List;

public abstract class DrawerActivity extends BaseActivity2
{
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected SlideMenuFragment menuFragment;
    /**
     * Read only in onDrawerMenuClosed; while it is null that method does nothing.
     */
    private DrawerActivity.DrawerInterceptor interceptor;

    /**
     * Subclass layouts go into content_frame instead of replacing the window content, so this
     * works only after onCreate has set base_drawer_layout; before that the frame lookup finds
     * nothing.
     */
    @Override
    public void setContentView(int layoutResId)
    {
        // Inflated with no parent and then added once below, filling the frame both ways.
        View view = getLayoutInflater().inflate(layoutResId, null, false);
        ((FrameLayout)findViewById(R.id.content_frame)).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Calling the superclass version skips the override above, so the shell layout is in place
        // before any subclass content is added to it.
        super.setContentView(R.layout.base_drawer_layout);
        // The class name serves as the fragment tag, so after a recreation the restored menu
        // fragment is found and reused instead of a second one being added.
        String name = SlideMenuFragment.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        this.menuFragment = ((SlideMenuFragment)fragmentManager.findFragmentByTag(name));
        // A fragment that is already being removed can't be reused, so a new one replaces it in
        // the left drawer.
        if ((this.menuFragment == null) || this.menuFragment.isRemoving())
        {
            this.menuFragment = new SlideMenuFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("default", 0);
            this.menuFragment.setArguments(arguments);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.left_drawer, this.menuFragment, name);
            transaction.commit();
        }
        this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // The indicator starts disabled; showDrawerIndicator turns it on and unlocks the drawer.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state is restored makes the toggle icon match whether the drawer came
        // back open or closed.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reload the up indicator unless a custom one is set, then resync the toggle.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true, so any item other than home is reported as handled without calling the
        // superclass.
        boolean result = true;
        switch (item.getItemId())
        {
        case android.R.id.home:
            {
                // Home toggles the drawer while the indicator is enabled, otherwise it navigates back.
                boolean toggled;
                // While the indicator is disabled, as onCreate leaves it, home skips the drawer
                // and falls through to back navigation below.
                if ((item != null) && (item.getItemId() == android.R.id.home) && this.drawerToggle.isDrawerIndicatorEnabled())
                {
                    if (this.drawerToggle.isDrawerIndicatorEnabled())
                    {
                        if (this.drawerLayout.isDrawerOpen(GravityCompat.START))
                            this.drawerLayout.closeDrawer(GravityCompat.START);
                        else
                            this.drawerLayout.openDrawer(GravityCompat.START);
                    }
                    toggled = true;
                }
                else
                {
                    toggled = false;
                }
                if (!toggled)
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // One back-stack entry is popped first; the activity finishes only when the
                    // stack is empty and it is not the task root, so a root screen stays open.
                    if (fragmentManager.getBackStackEntryCount() > 0)
                        fragmentManager.popBackStack();
                    else if ((fragmentManager.getBackStackEntryCount() == 0) && !isTaskRoot())
                        finish();
                    // After navigating, home is reported as not consumed.
                    result = false;
                }
                break;
            }
        default:
            break;
        }
        return result;
    }

    /**
     * Gives the toolbar's home button the drawer's menu icon; the subclass opens the drawer when
     * home is selected.
     */
    protected final void setupDrawer()
    {
        if (getSupportActionBar() != null)
        {
            // Without a support action bar this does nothing.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
        }
    }

    public final void openDrawer()
    {
        this.drawerLayout.openDrawer(GravityCompat.START);
    }

    public final void closeDrawer()
    {
        this.drawerLayout.closeDrawer(GravityCompat.START);
    }

    public final boolean isDrawerOpen()
    {
        return this.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public final void showDrawerIndicator()
    {
        // Unlocking first lets a drawer that onDrawerMenuClosed locked closed be opened again once
        // the indicator shows.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.drawerToggle.setDrawerIndicatorEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back always counts as handled: it closes the drawer while it is
        // visible, otherwise it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // isDrawerVisible is also true while the drawer is partly open or animating, so Back
            // settles a moving drawer closed instead of finishing.
            if (this.drawerLayout.isDrawerVisible(GravityCompat.START))
                this.drawerLayout.closeDrawer(GravityCompat.START);
            else
                finish();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void unlockDrawer()
    {
        // The null check covers calls made before onCreate has assigned the layout.
        if (this.drawerLayout != null)
        {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to every added fragment; null slots in the list and fragments that are
        // not added are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if ((fragments != null) && (fragments.size() > 0))
        {
            for (Fragment fragment : fragments)
            {
                if ((fragment != null) && fragment.isAdded())
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onDrawerMenuClosed(View view)
    {
        if (this.interceptor != null)
        {
            // Lock the drawer closed when the interceptor asks for it.
            if (this.interceptor.shouldLockDrawer())
            {
                if (this.drawerLayout != null)
                {
                    // Once locked closed, the drawer can't be swiped open until unlockDrawer or
                    // showDrawerIndicator unlocks it again.
                    this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                }
            }
            else
            {
                unlockDrawer();
            }
        }
    }

    public void onDrawerMenuOpened(View view)
    {
        // Opening always unlocks, whatever the interceptor would return.
        unlockDrawer();
    }

    /**
     * Asked each time the drawer menu closes: true locks the drawer closed and false unlocks it.
     */
    public static abstract interface DrawerInterceptor
    {
        public abstract boolean shouldLockDrawer();
    }
}
