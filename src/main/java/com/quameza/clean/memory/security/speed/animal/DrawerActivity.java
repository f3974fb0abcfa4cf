package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.o;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.fruit.SlideMenuFragment;

import java.util.List;

/**
 * Base for screens hosted inside the drawer layout. The overridden setContentView puts a subclass
 * layout into the content frame rather than replacing the drawer shell.
 */
public abstract class DrawerActivity extends BaseActivity2
{
    protected DrawerLayout drawerLayout;
    protected android.support.v7.a.b_2 drawerToggle;
    protected SlideMenuFragment menuFragment;
    private DrawerActivity.DrawerInterceptor interceptor;

    @Override
    public void setContentView(int layoutResId)
    {
        // Inflated with no parent and then added once below; -1 is MATCH_PARENT, so the view fills
        // the frame both ways.
        View view = getLayoutInflater().inflate(layoutResId, null, false);
        ((FrameLayout)findViewById(R.id.content_frame)).addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Installs the drawer shell through super. The overridden setContentView looks up
        // content_frame, so subclasses may call it only after this onCreate has run.
        super.setContentView(R.layout.base_drawer_layout);
        // The class name doubles as the fragment tag, so a menu fragment restored after recreation
        // is found and reused instead of a second one being added.
        String name = SlideMenuFragment.class.getName();
        k fragmentManager = b_();
        this.menuFragment = ((SlideMenuFragment)fragmentManager.a(name));
        // A fragment that is being removed is not reused; a fresh one with the "default" argument
        // takes its place.
        if ((this.menuFragment == null) || this.menuFragment.isRemoving())
        {
            this.menuFragment = new SlideMenuFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("default", 0);
            this.menuFragment.setArguments(arguments);
            o transaction = fragmentManager.a();
            transaction.b(R.id.left_drawer, this.menuFragment, name);
            transaction.b();
        }
        this.drawerLayout = ((DrawerLayout)findViewById(R.id.drawer_layout));
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.drawerToggle = new android.support.v7.a.b_2(this, this.drawerLayout, toolbar);
        this.drawerToggle.a(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        this.drawerToggle.a();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reload the up indicator unless a custom one is set, then resync the toggle.
        android.support.v7.a.b_2 toggle = this.drawerToggle;
        if (!toggle.d)
        {
            toggle.b = toggle.b();
        }
        toggle.a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        case android.R.id.home:
            {
                // Home toggles the drawer while the indicator is enabled, otherwise it navigates back.
                boolean toggled;
                if ((item != null) && (item.getItemId() == android.R.id.home) && this.drawerToggle.c)
                {
                    if (this.drawerToggle.c)
                    {
                        if (this.drawerLayout.d())
                            this.drawerLayout.b();
                        else
                            this.drawerLayout.a();
                    }
                    toggled = true;
                }
                else
                {
                    toggled = false;
                }
                if (!toggled)
                {
                    k fragmentManager = b_();
                    // When the back stack has entries, pops one. When it is empty, finishes only
                    // if this activity is not the task root.
                    if (fragmentManager.c() > 0)
                        fragmentManager.b();
                    else if ((fragmentManager.c() == 0) && !isTaskRoot())
                        finish();
                    // Home is reported as not handled whenever the drawer indicator did not take
                    // it.
                    result = false;
                }
                break;
            }
        default:
            break;
        }
        return result;
    }

    public final void openDrawer()
    {
        this.drawerLayout.a();
    }

    public final void closeDrawer()
    {
        this.drawerLayout.b();
    }

    public final boolean isDrawerOpen()
    {
        return this.drawerLayout.d();
    }

    public final void showDrawerIndicator()
    {
        // 0 is DrawerLayout.LOCK_MODE_UNLOCKED.
        this.drawerLayout.setDrawerLockMode(0);
        this.drawerToggle.a(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // 4 is KEYCODE_BACK. Back always counts as handled: it acts on the drawer when
        // drawerLayout.c() is true, otherwise it finishes the activity.
        if (keyCode == 4)
        {
            if (this.drawerLayout.c())
                this.drawerLayout.b();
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
        // The null check allows this to run before onCreate has found the layout.
        if (this.drawerLayout != null)
        {
            this.drawerLayout.setDrawerLockMode(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to every added fragment. Null entries and fragments that are not
        // added are skipped.
        List<Fragment> fragments = b_().d();
        if ((fragments != null) && (fragments.size() > 0))
        {
            for (Fragment fragment : fragments)
            {
                if ((fragment != null) && fragment.isAdded())
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * With no interceptor set, the lock mode is left as it is.
     */
    public void onDrawerMenuClosed(View view)
    {
        if (this.interceptor != null)
        {
            // Lock the drawer closed when the interceptor asks for it.
            if (this.interceptor.shouldLockDrawer())
            {
                if (this.drawerLayout != null)
                {
                    this.drawerLayout.a(1, 3);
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
        unlockDrawer();
    }

    /**
     * Decides, each time the menu closes, whether the drawer stays locked.
     */
    public static abstract interface DrawerInterceptor
    {
        public abstract boolean shouldLockDrawer();
    }
}
