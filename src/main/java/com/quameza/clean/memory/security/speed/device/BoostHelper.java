/*
 * Puts an interstitial in front of a screen that a notification opened, then restarts the screen's
 * work afterwards. prepareIntent tags the intent. interceptIntent consumes the tag, shows a ready
 * ad and watches the app's activity lifecycle until this screen is paused and resumed, then
 * unregisters and calls rescanCallback. handleBackPressed reads the shared waitingForAd flag.
 * release must run when the screen ends so the callbacks do not stay registered.
 */
package com.quameza.clean.memory.security.speed.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.fw.basemodules.ad.placement.AdManager;
import com.fw.basemodules.ad.placement.types.InterstitialAd;
import com.fw.basemodules.utils.AdUtils;

/**
 * Per-screen helper of the boost and cooler screens. A screen opened from one of the app's
 * notifications (intent marked by prepareIntent) first shows the maker's interstitial when one is
 * ready; the screen's own work then starts through rescanCallback once the user is back.
 */
public final class BoostHelper {
    private static final String EXTRA_AD_STEP = "boost_helper_ad_step";

    private final Activity activity;
    private boolean waitingForAd;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public RescanCallback rescanCallback;

    public BoostHelper(Activity activity) {
        this.activity = activity;
    }

    /** Marks an intent that a notification opens, so the screen starts with the ad step. */
    public static void prepareIntent(Context context, Intent intent) {
        // context is not used; only the extra is set.
        intent.putExtra(EXTRA_AD_STEP, true);
    }

    /** Returns true when the ad step took over; the work then resumes through rescanCallback. */
    public boolean interceptIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_AD_STEP, false) || AdUtils.isAdFree(activity)) {
            return false;
        }
        // Once past the ad-free check the tag is removed, so the same intent passed in again
        // returns false.
        intent.removeExtra(EXTRA_AD_STEP);
        AdManager adManager = AdManager.getInstance(activity);
        InterstitialAd ad = adManager.getAd(InterstitialAd.class);
        // Without a loaded ad the caller gets false and starts its work at once.
        if (ad == null || !adManager.isReady(ad, null)) {
            return false;
        }
        waitingForAd = true;
        // The ad covers this screen; the work starts when the screen is resumed after it.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            // Set on this screen's first pause, when the ad covers it; a resume before that is the
            // screen's own start and is ignored.
            private boolean paused;

            public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            public void onActivityResumed(Activity a) {
                if (a == activity && paused && waitingForAd) {
                    waitingForAd = false;
                    // Unregistering before the callback means one ad leads to exactly one rescan.
                    release();
                    if (rescanCallback != null) {
                        rescanCallback.onRescan();
                    }
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        ad.show();
        return true;
    }

    /** Called with the screen's menu (R.menu.clean); the helper adds no item to it. */
    public void setupMenu(Menu menu) {
    }

    /** Back is taken while the ad step is still pending. */
    public boolean handleBackPressed() {
        // Stays true from showing the ad until the screen is resumed after it.
        return waitingForAd;
    }

    /**
     * A second call does nothing; waitingForAd is left as it is.
     */
    public void release() {
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    public interface RescanCallback {
        void onRescan();
    }
}
