package com.quameza.clean.memory.security.speed.animal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.theme.ToolbarStyler;
import com.fw.basemodules.animal.BaseModuleActivity;
import com.fw.basemodules.utils.DeviceUtils;

import java.util.Locale;

/**
 * Base for the app's activities. It applies the theme from the intent and the locale override,
 * styles the toolbar, and sends Back to Lion when the activity is the task root.
 */
public abstract class BaseActivity extends BaseModuleActivity {

    public static long foregroundStartTime = 0;

    private long contentShownTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean useTheme = false;

        int themeId;
        if (intent != null) {
            // setTheme must run before super.onCreate to affect the views inflated later. A value
            // of 0 or less keeps the manifest theme.
            themeId = intent.getIntExtra("EXTRA_THEME_ID", 0);
            if (themeId > 0) {
                useTheme = true;
                setTheme(themeId);
            }
        }

        if (!useTheme) {
            themeId = 0;
            if (themeId > 0) {
                setTheme(themeId);
            }
        }

        super.onCreate(savedInstanceState);

        {
            ActionBar aBar = getDelegate().getSupportActionBar();
            if (aBar != null) {
                aBar.setDisplayHomeAsUpEnabled(true);

                String title = null;
                if (!TextUtils.isEmpty(title)) {
                    aBar.setTitle(null);
                }

                aBar.show();
            }
        }

        // use local language
        {
            Context context = this;
            if (context != null){
                try{
                    // Overrides the resource locale before any layout is inflated, so strings load
                    // in the chosen language. Any failure leaves the system locale in place.
                    Locale locale = FormatUtils.getLocale(this);
                    if (locale != null){
                        Resources res = context.getResources();
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        conf.locale = locale;
                        res.updateConfiguration(conf, dm);
                    }
                }catch (Exception ignore){

                }
            }
        }

        /**
         * apply toolbar style
         */
        {
            ToolbarStyler.applyTheme(this);
        }

    }

    private void markContentShown() {
        ToolbarStyler.markShown(this);
        // Stays -1 until content is set. onResume passes it to isThemeChanged to decide whether to
        // recreate.
        contentShownTime = System.currentTimeMillis();
    }

    /**
     * Makes the toolbar this screen's action bar.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        markContentShown();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        markContentShown();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        markContentShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ToolbarStyler.isThemeChanged(this, contentShownTime)){
            recreate();
        }
        // Static and shared by all activities. It is set only by the first resume after a reset
        // and cleared in onStop only when the app leaves the foreground.
        if (foregroundStartTime == 0) {
            foregroundStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!DeviceUtils.isInForeground(this)) {
            if (foregroundStartTime > 0) {
                foregroundStartTime = 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (popBackStackOrFinish()) {
                }
                break;
            default:
                // Other items go on to the fragments' own handlers.
                return super.onOptionsItemSelected(item);
        }
        // The home item counts as handled even when nothing was popped.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns true only when a fragment was popped. Otherwise the activity has already
            // finished or started Lion, and the key still goes to super.
            if (popBackStackOrFinish()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * if there is fragment in back stack, pop it. The activity will finish if
     * no fragments in back stack. If the activity is root task, it will start
     * main page.
     *
     * @return the activity manage the backstacks by self
     */
    public final boolean popBackStackOrFinish() {
        boolean selfManageBackstack = false;
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            selfManageBackstack = true;
        } else {
            /**
             * start main page, if the activity is task root.
             */
            if (!(this instanceof Lion) && isTaskRoot()) {
                startLionActivity(this);
            } else {
                finish();
            }
        }
        return selfManageBackstack;
    }

    /**
     * start main activity
     */
    public static void startLionActivity(final Context context) {
        if (context != null) {
            Intent backToLionActivity = new Intent(context,
                    Lion.class);
            // NEW_TASK with CLEAR_TASK empties the task, so Lion becomes its only activity.
            backToLionActivity
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(backToLionActivity);
            // FLAG_ACTIVITY_CLEAR_TASK has no effect before Honeycomb, so there the caller
            // finishes itself instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (context != null && !(context instanceof Lion)) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
            }
        }
    }

}
