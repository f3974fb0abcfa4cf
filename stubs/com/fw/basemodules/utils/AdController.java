// Stand-in for the maker's library class com.fw.basemodules.utils.AdController (the balloon ad entry of the home screen). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.utils.AdController.
package com.fw.basemodules.utils;


import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.view.AudiBlV;

public class AdController {

    public interface AdListener {
        void onEggShown();

        boolean shouldShowRating();

        void showRating();
    }

    public int buttonBackground;
    public Menu menu;
    public Context context;
    public int showMode;
    public boolean loaded;
    public AdLoader adLoader;
    public int placementId;
    public AdListener adListener;
    private final AudiBlV balloonView;

    public AdController(Activity activity, AudiBlV balloonView, AdListener listener) {
        this.context = activity;
        this.balloonView = balloonView;
        this.adListener = listener;
    }

    /** The balloon entry is an ad feature: never enabled without ads. */
    public boolean isEnabled(Context context) {
        return false;
    }

    public void showEntry() {
        if (balloonView != null && loaded) {
            balloonView.setVisibility(View.VISIBLE);
        }
    }

    public void refresh() {
        loaded = false;
        if (balloonView != null) {
            balloonView.close(false);
        }
    }
}
