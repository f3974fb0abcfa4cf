/*
 * Hosts the main screen, with its navigation drawer, an ad balloon and several background tasks.
 * onCreate builds the toolbar and creates the home shortcut once. It also starts the update check,
 * shows the notification shortcuts when enabled and wires the balloon's AdController. Last, it
 * registers with EventBus and schedules binding of the AgCS service 15 seconds later. The back key
 * works through a fixed order before the screen closes. EventBus events can finish, restart or
 * background the screen. onDestroy undoes the registrations, ad listeners and service binding made
 * earlier.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FlashController;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.OverlayPermissionUtil;
import com.quameza.clean.memory.security.speed.device.UpdateDialogHelper;
import com.quameza.clean.memory.security.speed.event.CpuCooledEvent;
import com.quameza.clean.memory.security.speed.model2.FinishMainEvent;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;
import com.quameza.clean.memory.security.speed.model2.RestartMainEvent;
import com.quameza.clean.memory.security.speed.ptoer.NotificationShortcuts;
import com.quameza.clean.memory.security.speed.ptoes.AgCS;
import com.quameza.clean.memory.security.speed.ptoes.SiSS;
import com.quameza.clean.memory.security.speed.traffic.IgnoreIconSpan;
import com.quameza.clean.memory.security.speed.theme.ToolbarStyler;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.LoadedAd;
import com.fw.basemodules.ad.placement.AdManager;
import com.fw.basemodules.ad.placement.types.InterstitialAd;
import com.fw.basemodules.stats.OnlineLogger;
import com.fw.basemodules.utils.AdController;
import com.fw.basemodules.utils.AdUtils;
import com.fw.basemodules.view.AudiBlV;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class Lion extends DrawerActivity {

    private Toolbar toolbar;
    private UpdateDialogHelper dialogHelper;
    /**
     * Set in onStop, so onResume refreshes the balloon only when the screen returns from being
     * stopped, not on its first resume.
     */
    private boolean resumedFromStop = false;
    /**
     * The first back press with nothing else to close sets this and shows the exit hint; a later
     * press that reaches the same branch finishes the screen.
     */
    boolean exitPrompted;
    /**
     * Set when the service connects and cleared when it disconnects; stopCleanerService unbinds
     * and stops the service only while this is non-null.
     */
    AgCS cleanService;
    AudiBlV balloonView;
    AdController balloonController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialogHelper = UpdateDialogHelper.newInstance(this);

        balloonView = (AudiBlV) findViewById(R.id.balloon_view);

        drawerLayout.addDrawerListener(new MainDrawerListener(Lion.this));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name_simple));
        ToolbarStyler.apply(this, toolbar);
        SharedPreferences prefs = getSharedPreferences("CleanAndroid", MODE_PRIVATE);
        if (!prefs.getBoolean("is_created_clean_shortcut", false)) {
            getIntent().getAction();
            // 创建快捷入口
            FormatUtils.createShortcut(getApplicationContext());
        }
        setupDrawer();

        // UpdateTask is an inner class of UpdateDialogHelper, so it is created through that
        // instance; keeping it in updateTask lets onDestroy cancel it.
        dialogHelper.updateTask = dialogHelper.new UpdateTask();
        dialogHelper.updateTask.execute(new Void[0]);
        if (FormatUtils.isNotificationToggleOn(this)) {
            NotificationShortcuts.showNotification(this, FlashController.getInstance(this).isTorchOn());
        }

        // balloonCallback is assigned by a field initializer, so it is already set when this line
        // runs.
        balloonController = new AdController(this, balloonView, balloonCallback);
        balloonController.buttonBackground = R.drawable.ad_dialog_btn_background;

        // Registering here is what delivers events to the onEventMainThread handlers below;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // 延时绑定服务
        toolbar.postDelayed(bindServiceTask, 15 * 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        OnlineLogger.report(this);
        startService(new Intent(this, SiSS.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        balloonController.menu = menu;
        // The balloon entry is shown when the controller is enabled and either showMode is 0, or
        // showMode is 1 and an ad has loaded.
        if (balloonController.isEnabled(balloonController.context)
                && (balloonController.showMode == 1 && balloonController.loaded
                        || balloonController.showMode == 0)) {
            balloonController.showEntry();
        }
        MenuItem item = menu.findItem(R.id.action_ignore_list);
        // The leading * is a placeholder character. IgnoreIconSpan covers just that character
        // (index 0 to 1), and the two spaces keep it apart from the label.
        SpannableString title = new SpannableString("*  " + getString(R.string.ignore_list));
        title.setSpan(new IgnoreIconSpan(this), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(title);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the drawer and is consumed. The ignore list item opens BearSMg with
        // PAGE_TARGET 1 but still returns false, as does every other item.
        if (item.getItemId() == android.R.id.home) {
            openDrawer();
            return true;
        } else if (item.getItemId() == R.id.action_ignore_list) {
            Intent intent = new Intent(this, BearSMg.class);
            intent.putExtra("PAGE_TARGET", 1);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The checks run in order and each one consumes the key: close an open balloon, close the
        // drawer, show a ready interstitial ad together with ExitAdActivity, show the exit hint
        // once, and only then finish. Example: with no balloon, a closed drawer and no ready ad,
        // the first press shows the hint and the second finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (balloonView != null && balloonView.getVisibility() == View.VISIBLE && balloonView.isOpen) {
                balloonView.close(false);
                return true;
            } else if (isDrawerOpen()) {
                closeDrawer();
                return true;
            } else if (showInterstitialAd()) {
                startActivity(new Intent(this, ExitAdActivity.class));
                return true;
            } else if (!exitPrompted) {
                exitPrompted = true;
                Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT)
                        .show();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean showInterstitialAd() {
        // Returns true only when the user is not ad free and AdManager has a ready InterstitialAd,
        // which is shown before returning.
        if (!AdUtils.isAdFree(this)) {
            AdManager adManager = AdManager.getInstance(this);
            InterstitialAd ad = adManager.getAd(InterstitialAd.class);
            if (ad != null && adManager.isReady(ad, null)) {
                ad.show();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The rating check runs 500 ms after each resume; onStop removes it if the screen stops
        // first.
        toolbar.postDelayed(ratingCheckTask, 500L);

        if (resumedFromStop) {
            if (balloonController.isEnabled(balloonController.context)) {
                balloonController.refresh();
            }
        }
    }

    private Runnable ratingCheckTask = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            UpdateDialogHelper.newInstance(Lion.this).checkRatingOnRestart();
        }
    };

    private AdController.AdListener balloonCallback = new AdController.AdListener() {

        @Override
        public void onEggShown() {
            EventTracker.logEvent(Lion.this, "homepage", "egg");
        }

        @Override
        public boolean shouldShowRating() {
            return dialogHelper.shouldShowRating();
        }

        @Override
        public void showRating() {
            dialogHelper.showRatingDialog(false, 0L);
        }
    };

    public void onEventMainThread(CpuCooledEvent event) {
    }

    public void onEventMainThread(FinishMainEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * A name that matches this app's package opens BearSMg on PAGE_TARGET 2, adding
     * isShowAuthorityPage when overlay permission is missing. Any other non-null name moves the
     * task to the back, and a null name does nothing.
     */
    public void onEventMainThread(PackageNameRecord event) {
        if (event != null) {
            String name = event.name;
            if (name != null && name.equalsIgnoreCase(getPackageName())) {
                Intent intent = new Intent(this, BearSMg.class);
                intent.putExtra("PAGE_TARGET", 2);
                if (!OverlayPermissionUtil.isGranted(this)) {
                    intent.putExtra("isShowAuthorityPage", true);
                }
                startActivity(intent);
            } else if (name != null && !name.equalsIgnoreCase(getPackageName())) {
                moveTaskToBack(false);
            }
        }
    }

    public void onEventMainThread(RestartMainEvent event) {
        if (event != null) {
            // The intent is read before finish so the screen restarts with the same launch intent.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogHelper.updateTask != null) {
            dialogHelper.updateTask.cancel();
        }

        if (balloonController.adLoader != null) {
            // A placementId that is not positive falls back to 109, both for removing the listener
            // and for finding the cached ads; every cached ad for that placement is then
            // destroyed.
            balloonController.adLoader.removeListener(
                    balloonController.placementId > 0 ? balloonController.placementId : 109,
                    balloonController.adListener);
            AdLoader adLoader = balloonController.adLoader;
            int placementId = balloonController.placementId > 0 ? balloonController.placementId : 109;
            HashMap<Integer, LoadedAd> ads = adLoader.adCache.get(placementId);
            if (ads != null && ads.size() > 0) {
                for (LoadedAd ad : ads.values()) {
                    ad.destroy();
                }
            }
        }

        EventTracker.flush(this);
        EventBus.getDefault().unregister(this);

        stopCleanerService();
    }

    /**
     * Posted 15 seconds after onCreate; stopCleanerService removes it if the screen goes away first.
     */
    private Runnable bindServiceTask = new Runnable() {

        @Override
        public void run() {
            // BIND_AUTO_CREATE creates the service if it is not already running.
            bindService(new Intent(Lion.this, AgCS.class),
                    serviceConnection,
                    BIND_AUTO_CREATE);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cleanService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to AgCS.CleanBinder to reach the service instance; monitoring
            // starts only when the monitor setting is on.
            cleanService = ((AgCS.CleanBinder) binder).getService();
            if (FormatUtils.isMonitorEnabled(Lion.this)) {
                cleanService.startMonitoring();
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        resumedFromStop = true;
        // Removing the pending rating check stops it from running while the screen is stopped.
        toolbar.removeCallbacks(ratingCheckTask);
    }

    /**
     * Removes any pending bind first so no new binding can start afterwards. Unbind errors are
     * printed and ignored so stopService still runs.
     */
    public final void stopCleanerService() {
        toolbar.removeCallbacks(bindServiceTask);
        if (cleanService != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopService(new Intent(this, AgCS.class));
        }
    }
}
