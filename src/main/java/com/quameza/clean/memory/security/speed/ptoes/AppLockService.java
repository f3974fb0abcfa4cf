/*
 * Runs a background service that watches which app is in the foreground and covers locked apps
 * with a pattern-unlock overlay window. A worker thread running UnlockMonitor polls the foreground
 * package every 1.5 seconds. When a locked package appears outside its unlock grace period, the
 * thread posts message 1 to messageHandler on the main thread, which fills and attaches the
 * overlay and pauses polling. Messages 2 (unlock success) and 3 or 4 (cancel) update the shared
 * unlockState map, unlockedApps, unlockTimes and currentUnlockedApp, then resume polling by
 * calling notifyAll on monitorThread. Screen receivers pause polling on screen-off and clear all
 * unlock records on screen-on, a LockSettingsChangedEvent reloads the settings, and an
 * interstitial ad is loaded when the overlay appears and shown after a successful unlock.
 */
package com.quameza.clean.memory.security.speed.ptoes;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;
import com.quameza.clean.memory.security.speed.stats.StatsReporter;
import com.quameza.clean.memory.security.speed.traffic.AppLockOverlay;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.manager.AdConfigManager;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.manager.helper.lock.AppLockAdHelper;
import com.fw.basemodules.placement.Placements;
import com.fw.basemodules.stats.model.StatsEvent;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.utils.AlpSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppLockService extends Service {

    /**
     * The Check interval in ms.
     */
    private static final long CHECK_INTERVAL = 1500;

    /**
     * Used only on pre-Lollipop devices, where the foreground package is read from
     * getRunningTasks.
     */
    private ActivityManager activityManager;
    /**
     * Holds UNLOCKED_APPS as a colon-joined string of package and timestamp pairs, such as
     * "pkgA:t1:pkgB:t2", so permanent unlocks can be restored when the service is recreated.
     */
    private SharedPreferences prefs;

    /**
     * The "Unlock" window.
     */
    private AppLockOverlay lockOverlay;

    /**
     * Package that passed the unlock and is still in front. The monitor clears it when another app
     * comes to the foreground and stores the leave time in unlockTimes. Writes to it are done
     * while holding the unlockState lock.
     */
    private String currentUnlockedApp;
    /**
     * Set on screen-on. getForegroundPackage records launches in recentLaunches only within 10000
     * ms after this time.
     */
    long screenOnTime;

    private BroadcastReceiver screenOffReceiver;
    private BroadcastReceiver screenOnReceiver;
    /**
     * Main-thread handler for hideRunnable and resetRunnable, created in onCreate.
     */
    Handler handler;
    /**
     * Pauses the monitor 500 ms after screen-off. The screen-on receiver removes it if it is still
     * pending.
     */
    Runnable hideRunnable;
    /**
     * Clears every unlock record on screen-on, so each locked app needs a new unlock after the
     * screen wakes.
     */
    Runnable resetRunnable;
    /**
     * Packages unlocked in this session. The monitor checks this set only when unlimitedUnlock is
     * true; timed unlocks use unlockTimes instead.
     */
    private HashSet<String> unlockedApps;
    /**
     * locked Apps
     */
    private HashSet<String> lockedApps;
    private UnlockMonitor monitor;

    /**
     * packageName -&gt; timestamp
     */
    private HashMap<String, Long> unlockTimes;
    /**
     * SHOW_UNLOCK:false<br/>
     * UNLOCK_SUCCESS:false
     */
    private HashMap<String, Boolean> unlockState;

    /**
     * unlock duration in ms
     */
    private long unlockDuration;
    /**
     * Human-readable relock delay, shown in the unlock toast.
     */
    private String durationText;
    /**
     * True when the configured delay is negative. An unlock then lasts until the next screen-on
     * reset instead of for unlockDuration ms.
     */
    private boolean unlimitedUnlock;

    /**
     * Created by loadAd each time the overlay is shown. It is shown once after a successful unlock
     * and then set to null.
     */
    private InterstitialAd interstitialAd;
    private AppLockAdHelper adHelper;

    /**
     * Also serves as the lock object for the monitor's wait and for resumeMonitor's notifyAll.
     */
    private Thread monitorThread;

    /**
     * packageName -&gt; activities launched since the screen was turned on
     */
    Map<String, List<String>> recentLaunches = Collections.synchronizedMap(new HashMap<String, List<String>>());

    /**
     * Starts this service unless it is already running.
     *
     * @param ctx
     *            Context
     */
    public static void ensureRunning(Context ctx) {
        // Scans every running service (the limit is Integer.MAX_VALUE) and starts this one only if
        // no entry has the same class name. Repeated calls therefore do not restart a running
        // instance.
        boolean started = false;
        String svcName = AppLockService.class.getName();
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (null != am) {
            List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(0x7fffffff);
            if (null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    if (list.get(i).service.getClassName().equals(svcName)) {
                        started = true;
                        break;
                    }
                }
            }
        }

        if (!started) {
            ctx.startService(new Intent(ctx, AppLockService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The stored pattern is read once here, when the overlay is created.
        lockOverlay = new AppLockOverlay(this,
                (WindowManager) getSystemService(WINDOW_SERVICE),
                AlpSettings.Security.getPattern(this));

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        prefs = getSharedPreferences("CleanAndroid", MODE_PRIVATE);

        // The relock delay is multiplied by 1000, so it is taken as seconds and stored as ms. For
        // example, 60 becomes 60000 ms and formatDelay receives 60 again. Any negative value, such
        // as -1 giving -1000, makes unlimitedUnlock true.
        unlockDuration = FormatUtils.getRelockDelay(this);
        unlockDuration *= 1000;
        durationText = FormatUtils.formatDelay(this, unlockDuration / 1000);
        unlimitedUnlock = unlockDuration < 0;

        unlockedApps = new HashSet<String>();
        String unlockStrs = prefs.getString("UNLOCKED_APPS", "");
        // Restores permanent unlocks only when the stored string has an even number of tokens.
        // Even indices are packages and the last token is the newest timestamp. For example,
        // "com.a:1000:com.b:2000" gives time 2000 and restores com.a and com.b if 2000 is less
        // than an hour ago. A parse failure leaves the set empty, because parseLong runs before
        // any add.
        if (!TextUtils.isEmpty(unlockStrs) && unlockStrs.contains(":")) {

            try {
                String[] split = unlockStrs.split(":");
                if (split.length % 2 == 0) {

                    // check unlock timestamp, if last time is much more than 1h, reset unlock apps list.
                    long time = Long.parseLong(split[split.length - 1]);
                    if (System.currentTimeMillis() - time < AlarmManager.INTERVAL_HOUR) {

                        for (int i = 0; i < split.length; ) {
                            unlockedApps.add(split[i]);
                            i += 2;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        lockedApps = PackageHelper.getLockedPackages(this);

        // SHOW_UNLOCK is true while the overlay is shown, and UNLOCK_SUCCESS is true while an
        // unlocked app is in front. Both false means idle, and only then can the monitor ask for
        // the overlay.
        unlockState = new HashMap<String, Boolean>();
        unlockState.put("SHOW_UNLOCK", false);
        unlockState.put("UNLOCK_SUCCESS", false);

        unlockTimes = new HashMap<String, Long>();

        // Created on the thread that runs onCreate, so dispatchMessage runs on the main thread.
        // This lets the worker thread hand all window work to it through Message objects.
        messageHandler = new Handler() {
            @Override
            public void dispatchMessage(android.os.Message msg) {

                switch (msg.what) {
                    // Sent by UnlockMonitor with the locked package in obj.
                    case 1:
                        final String pkg = (String) msg.obj;

                        // Setting SHOW_UNLOCK first makes shouldShow false, so the monitor posts
                        // no second message 1 while this overlay is up.
                        synchronized (unlockState) {
                            unlockState.put("SHOW_UNLOCK", true);
                            unlockState.put("UNLOCK_SUCCESS", false);
                        }

                        AdLoader adLoader = AdLoader.getInstance(AppLockService.this);
                        adLoader.preload(AD_SOURCE_BANNER);
                        adLoader.preload(AD_SOURCE_BANNER_TOP);

                        // reset the unlock window for the locked app
                        AppLockOverlay overlay = lockOverlay;
                        overlay.packageName = pkg;
                        overlay.patternView.clearPattern();
                        overlay.appIcon.setImageDrawable(null);
                        overlay.appName.setText("");
                        overlay.adLayout.setVisibility(View.GONE);
                        overlay.topAdLayout.setVisibility(View.GONE);
                        overlay.patternView.setInStealthMode(FormatUtils.isHideLockTrack(overlay.context));
                        if (overlay.packageName != null && !TextUtils.isEmpty(overlay.packageName)) {
                            Picasso.with(overlay.context).load("pkg://" + overlay.packageName).into(overlay.appIcon, null);
                            overlay.appName.setText(PackageHelper.getAppLabel(overlay.context, overlay.packageName));
                            overlay.infoText.setVisibility(View.GONE);
                            Picasso.with(overlay.context).load("pkg://" + overlay.packageName).fit().into(overlay.toolbarAppIcon, null);
                            overlay.toolbarAppName.setText(PackageHelper.getAppLabel(overlay.context, overlay.packageName));
                        } else {
                            overlay.infoText.setVisibility(View.VISIBLE);
                        }

                        // attach the unlock window once and bind its banner ads
                        try {
                            // The overlay receives messageHandler on every show, before the
                            // attached check.
                            overlay.handler = messageHandler;
                            // The attached flag makes addView and the banner binding run only
                            // once, since adding an already-added view to WindowManager throws.
                            // Any exception is printed, and the pause and ad load below still run.
                            if (!overlay.attached) {
                                overlay.adLoader = AdLoader.getInstance(overlay.context.getApplicationContext());
                                overlay.adLoader.setAdListener(AD_SOURCE_BANNER, overlay.bannerAdListener);
                                overlay.bannerAdSource = overlay.adLoader.getAd(AD_SOURCE_BANNER);
                                if (overlay.bannerAdSource != null) {
                                    AdConfig.Entry config = overlay.bannerAdSource.getConfig();
                                    if (config != null && config.items != null && config.items.size() > 0) {
                                        // The id of the first configured item becomes the banner
                                        // key. It stays unset when the config has no items.
                                        overlay.bannerAdKey = config.items.get(0).id;
                                    }
                                    overlay.showBannerAd();
                                }
                                overlay.adLoader.setAdListener(AD_SOURCE_BANNER_TOP, overlay.topAdListener);
                                overlay.topAdSource = overlay.adLoader.getAd(AD_SOURCE_BANNER_TOP);
                                if (overlay.topAdSource != null) {
                                    AdConfig.Entry config = overlay.topAdSource.getConfig();
                                    if (config != null && config.items != null && config.items.size() > 0) {
                                        overlay.topAdKey = config.items.get(0).id;
                                    }
                                    overlay.showTopAd();
                                }
                                overlay.windowManager.addView(overlay.rootLayout, overlay.layoutParams);
                                overlay.attached = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Polling stays paused while the overlay is up. Cases 2 to 4 resume it.
                        pauseMonitor();
                        loadAd();
                        break;
                    // Unlock success for the package in obj.
                    case 2:

                        final String unlockedPkg = (String) msg.obj;

                        synchronized (unlockState) {
                            unlockState.put("SHOW_UNLOCK", false);
                            unlockState.put("UNLOCK_SUCCESS", true);
                            // The monitor now allows this package to stay in front. Once another
                            // app comes to the foreground, it starts the relock timer.
                            currentUnlockedApp = unlockedPkg;
                        }

                        String unlockedName = null;
                        if (!TextUtils.isEmpty(unlockedPkg)) {

                            // 记录解锁的pkg列表
                            unlockedApps.add(unlockedPkg);
                            String unlockStrs = prefs.getString("UNLOCKED_APPS",
                                    "");
                            if (!TextUtils.isEmpty(unlockStrs)) {
                                unlockStrs += ":";
                            }
                            unlockStrs += unlockedPkg;
                            unlockStrs += ":";
                            unlockStrs += System.currentTimeMillis();
                            prefs.edit().putString("UNLOCKED_APPS", unlockStrs)
                                    .commit();
                        }

                         unlockedName = PackageHelper.getAppLabel(AppLockService.this, unlockedPkg);

                        // With an unlimited unlock the toast names the app; otherwise it names the
                        // relock delay.
                        String text = unlimitedUnlock ? getString(
                                R.string.unlock_success_toast_2, unlockedName)
                                : getString(R.string.unlock_success_toast, durationText);
                        Toast.makeText(AppLockService.this, text,
                                Toast.LENGTH_SHORT).show();

                        resumeMonitor();

                        // The ad is shown only if it finished loading while the overlay was up.
                        // Setting it to null limits each load to one show.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                            interstitialAd = null;
                        }

                        break;
                    // Cancel. Both flags go back to false, so if the locked app is still in front,
                    // the monitor shows the overlay again on its first pass after resuming.
                    case 3:
                    case 4:

                        // way cancel unlock
                        synchronized (unlockState) {
                            unlockState.put("SHOW_UNLOCK", false);
                            unlockState.put("UNLOCK_SUCCESS", false);
                            currentUnlockedApp = null;
                        }

                        // This Handler is created on the main thread, where dispatchMessage runs,
                        // so resumeMonitor runs there 500 ms later.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 恢复显示解锁界面
                                resumeMonitor();
                            }
                        }, 500);

                }
            }

            ;
        };

        // The thread is only created here. onStartCommand starts it.
        monitor = new UnlockMonitor();

        monitorThread = new Thread(monitor);

        handler = new Handler();
        hideRunnable = new Runnable() {

            @Override
            public void run() {
                pauseMonitor();
            }
        };

        resetRunnable = new Runnable() {

            @Override
            public void run() {
                // Clears both the in-memory set and the stored string, so a later onCreate
                // restores nothing.
                unlockedApps.clear();
                prefs.edit().putString("UNLOCKED_APPS", "").commit();

                synchronized (unlockState) {
                    unlockTimes.clear();

                    unlockState.put("SHOW_UNLOCK", false);
                    unlockState.put("UNLOCK_SUCCESS", false);

                    currentUnlockedApp = null;
                }

                // Undoes the pause made by the screen-off receiver.
                resumeMonitor();
            }
        };

        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Pauses at once and again 500 ms later through hideRunnable.
                handler.postDelayed(hideRunnable, 500);
                pauseMonitor();
            }
        };
        IntentFilter screenOff = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, screenOff);

        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only SCREEN_ON is registered, but the action is still checked before resetting.
                if (intent != null) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)
                            && TextUtils.equals(action,
                            Intent.ACTION_SCREEN_ON)) {

                        // The pending hide is removed first. If it ran after resetRunnable, it
                        // would pause the monitor again with the screen on.
                        handler.removeCallbacks(hideRunnable);
                        handler.post(resetRunnable);
                        screenOnTime = System.currentTimeMillis();

                        // Starts a fresh 10-second window for recording launches.
                        recentLaunches.clear();
                    }
                }
            }

        };
        IntentFilter screenOn = new IntentFilter();
        screenOn.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, screenOn);

        // Registers onEvent for LockSettingsChangedEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand can run many times. Calling start on a thread that is not NEW throws
        // IllegalThreadStateException, so the state is checked first. START_STICKY asks the system
        // to recreate the service after it is killed.
        if (monitorThread.getState() == Thread.State.NEW) {
            monitorThread.start();
        }

        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    /**
     * Pauses polling while the locked list and relock delay are reloaded, using the same
     * seconds-to-ms conversion as onCreate, then resumes.
     */
    public void onEvent(LockSettingsChangedEvent event) {
        pauseMonitor();

        synchronized (lockedApps) {
            lockedApps = PackageHelper.getLockedPackages(this);
            unlockDuration = FormatUtils.getRelockDelay(this);
            unlockDuration *= 1000;
            durationText = FormatUtils.formatDelay(this, unlockDuration / 1000);
            unlimitedUnlock = unlockDuration < 0;
        }

        resumeMonitor();
    }

    @Override
    public void onDestroy() {
        // stopped is set before resumeMonitor, so a thread blocked in wait wakes up and then exits
        // the loop when it next checks stopped.
        monitor.stopped = true;
        resumeMonitor();
        lockOverlay.dismiss();
        handler.removeCallbacks(hideRunnable);
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Pause monitor immediately.
     */
    final void pauseMonitor() {
        monitor.paused = true;
    }

    /**
     * Resume monitor immediately.
     */
    private void resumeMonitor() {
        // The flag is cleared before notifyAll. A thread that checks paused again under the same
        // lock then either skips the wait or is woken by this call.
        monitor.paused = false;

        synchronized (monitorThread) {
            monitorThread.notifyAll();
        }
    }


    /**
     * Runs on monitorThread. Its stopped and paused flags are written from the main thread.
     */
    public final class UnlockMonitor implements Runnable {

        /**
         * This app's own package, which is never locked or treated as leaving the unlocked app.
         */
        private String ownPackage = getPackageName();
        boolean stopped = false;
        boolean paused = false;

        @Override
        public void run() {
            while (!stopped) {
                // paused is read again under the lock, so a resume that lands before the wait is
                // not lost. After a wake-up the pass continues without checking paused again.
                if (paused) {
                    synchronized (monitorThread) {
                        try {
                            if (paused) monitorThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 获取最新顶层应用的包名
                String pkg = getForegroundPackage();

                // pkg is null when the lookup fails or when no foreground event was found in the
                // last minute.
                if (pkg != null) {

                    // 没锁屏且已解锁应用成功，监听是否结束了解锁
                    if (unlockState.get("UNLOCK_SUCCESS") && currentUnlockedApp != null) {
                        // The unlocked app stays unlocked while this app or com.android.systemui
                        // is in front. Any other package ends the session and stamps the leave
                        // time. The grace period therefore counts from leaving, not from
                        // unlocking.
                        boolean notOwnApp = !pkg.equals(ownPackage);
                        if (notOwnApp && !pkg.equals("com.android.systemui")
                                && !pkg.equals(currentUnlockedApp)) {

                            synchronized (unlockState) {
                                unlockState.put("UNLOCK_SUCCESS", false);
                                unlockTimes.put(currentUnlockedApp, System.currentTimeMillis());
                                currentUnlockedApp = null;
                            }
                        }
                    }

                    // 监听是否启动了其他软件，如果是检查是否被锁定
                    boolean shouldShow = !pkg.equals(ownPackage)
                            && !pkg.equals("com.android.systemui")
                            && (FormatUtils.isLockConfigured(AppLockService.this) && lockedApps
                            .size() > 0)
                            && !pkg.equals(ownPackage)
                            && !unlockState.get("SHOW_UNLOCK") && !unlockState.get("UNLOCK_SUCCESS")
                            && lockedApps.contains(pkg);
                    if (shouldShow) {

                        boolean stillUnlocked = false;
                            // For timed unlocks, the app counts as unlocked if it left the
                            // foreground less than unlockDuration ago. For example, leaving at
                            // 10000 with a duration of 30000 and returning at 35000 gives 25000 <
                            // 30000, so no overlay is shown.
                            if (unlimitedUnlock) {
                                // 永久解锁， 判断是否已经解锁了该应用
                                stillUnlocked = unlockedApps.contains(pkg);
                            } else {
                                synchronized (unlockState) {
                                    stillUnlocked = unlockTimes.keySet().contains(pkg)
                                            && System.currentTimeMillis() - unlockTimes.get(pkg)
                                            < unlockDuration;
                                }
                            }


                        // Resumes the unlock session without showing the overlay, so leaving again
                        // restarts the timer.
                        if (stillUnlocked) {

                            synchronized (unlockState) {
                                unlockState.put("SHOW_UNLOCK", false);
                                unlockState.put("UNLOCK_SUCCESS", true);
                                currentUnlockedApp = pkg;
                            }

                        } else {
                            // Hands the overlay work to the main thread as message 1.
                            Message message = Message.obtain();
                            message.obj = pkg;
                            message.what = 1;
                            messageHandler.sendMessage(message);
                        }

                    }
                }

                try {
                    // Sleeps CHECK_INTERVAL between passes, so a newly opened app is noticed
                    // within about 1.5 s plus the lookup time.
                    Thread.sleep(CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Returns the current foreground package, or null. On Lollipop and later it reads usage
         * events from the last 60 s, and the last MOVE_TO_FOREGROUND event wins. Without
         * usage-access permission no events come back, so the result is null. Any exception also
         * returns null.
         */
        private String getForegroundPackage() {
            String pkg = null;

            try {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    long end = System.currentTimeMillis();
                    long begin = end - 60 * 1000;
                    UsageStatsManager usageStatsManager = (UsageStatsManager) getApplicationContext()
                            .getSystemService(USAGE_STATS_SERVICE);

                    String topClass = "";
                    String topPkg = "";
                    // A single Event object is refilled by each getNextEvent call.
                    UsageEvents.Event event = new UsageEvents.Event();
                    UsageEvents usageEvents = usageStatsManager.queryEvents(begin, end);
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            topPkg = event.getPackageName();
                            topClass = event.getClassName();
                        }
                    }

                    // 记录新启动的App
                    if (!TextUtils.isEmpty(topPkg)
                            && System.currentTimeMillis() - screenOnTime <= 10000) {
                        boolean newStart = false;
                        List<String> activities = recentLaunches.get(topPkg);
                        if (activities == null) {
                            newStart = true;
                            activities = new ArrayList<String>();
                            activities.add(topClass);
                            recentLaunches.put(topPkg, activities);
                        } else if (!activities.contains(topClass)) {
                            newStart = true;
                            activities.add(topClass);
                        }

                        if (newStart) {
                            PackageManager pm = getPackageManager();
                            try {
                                PackageInfo pi = pm.getPackageInfo(topPkg, 0);
                                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    getApplicationContext();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                        }
                    }
                    // An empty topPkg, meaning no foreground event, becomes null, so the monitor
                    // skips the pass.
                    pkg = TextUtils.isEmpty(topPkg) ? null : topPkg;
                } else {
                    // Pre-Lollipop path: the package of the top activity in the single most recent
                    // task.
                    ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
                    pkg = runningTaskInfo.topActivity.getPackageName();
                }

            } catch (Exception e) {
            }
            return pkg;
        }
    }

    /**
     * Ad source ids passed to AdLoader for the overlay's bottom and top banners.
     */
    private static final int AD_SOURCE_BANNER = 11;
    private static final int AD_SOURCE_BANNER_TOP = 16;
    /**
     * Assigned in onCreate, so it is null before the service is created.
     */
    private Handler messageHandler = null;

    /**
     * Loads a full-screen ad for the "appLockFs" placement. It returns without loading when there
     * is no AppLockAdHelper, when the helper refuses to show, when there is no placement, or when
     * the source id is empty. Each call replaces any earlier interstitialAd.
     */
    public final void loadAd() {

        AdManager adManager = AdManager.getInstance(this);

        adHelper = adManager.getAdHelper(AppLockAdHelper.class);
        if (adHelper == null || !adManager.canShow(adHelper, null)) {
            return;
        }

        Placements.Placement placement = AdConfigManager.getInstance().placements.getPlacement(this, "appLockFs");
        if (placement == null) {
            return;
        }
        final String adId = placement.source.id;
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        interstitialAd = new InterstitialAd(AppLockService.this, adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            // Only impressions are acted on. They send a stats event with fixed field values and
            // the unit id, then notify adHelper.
            @Override
            public void onLoggingImpression(Ad ad) {
                StatsEvent event = new StatsEvent();
                event.action = 1;
                event.type = 1;
                event.code = 200;
                event.adUnitId = adId;
                event.source = 1;
                StatsReporter.report(AppLockService.this, event);

                // Uses the adHelper field as it is when the impression fires, which a later loadAd
                // may already have replaced.
                adHelper.onAdImpression();
            }
        });
        interstitialAd.loadAd();
    }

}
