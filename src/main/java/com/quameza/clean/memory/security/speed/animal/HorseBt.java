/*
 * Runs a phone-boost screen that measures memory held by running apps, plays a two-second count-up
 * of that amount, then records the boost time, reports and finishes, and starts a task that asks
 * MemoryManager to kill the measured packages. Normally startScan runs ScanMemoryTask, which fills
 * memoryByPackage, packageCount and totalMemory, and its onPostExecute starts the progress
 * animation while cycling app icons. A notification intent with a selected_package instead
 * pre-fills one entry in handleIntent, so startScan skips the scan. The shared animatorListener
 * switches the UI from scanning to boosting when the animation ends and chooses between killing
 * processes and just finishing. recordOutcome is cleared by back, home and onDestroy and restored
 * in onResume, and it decides whether finishBoost reports a result.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.BoostHelper;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;
import com.quameza.clean.memory.security.speed.event.StorageChangedEvent;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.traffic.OverlayViews;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.event.TrackEvent;
import com.fw.basemodules.utils.OmAsyncTask;
import com.gelitenight.waveview.library.WaveHelper;
import com.gelitenight.waveview.library.WaveView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HorseBt extends BaseActivity {

    /**
     * Set only when finishBoost reports a result; onDestroy logs boost_fail while it is still
     * false.
     */
    private boolean boostDone = false;
    /**
     * True once the animation has ended with something worth killing; only in that state does
     * onKeyDown remove the overlay and set exiting.
     */
    private boolean boosting = false;
    ValueAnimator fadeAnimator;
    /**
     * Maps package name to memory size. The scan replaces it wholesale, a notification intent cuts
     * it to one entry, and its keys are what KillProcessesTask passes on for killing.
     */
    private HashMap<String, Long> memoryByPackage = new HashMap();
    ValueAnimator progressAnimator;
    /**
     * When false, finishBoost only closes the screen, with no success event, no boostDone and no
     * result page.
     */
    private boolean recordOutcome = true;
    private ImageView stackCircleIcon;
    private ImageView stackFinishIcon;
    private Toolbar toolbar;
    /**
     * Set by handleIntent when a notification names a package, so that startScan reuses that entry
     * instead of scanning.
     */
    private boolean fromNotification = false;

    /**
     * True between the progress animation's start and end callbacks; showNextPackage stops cycling
     * icons as soon as it turns false.
     */
    private boolean animating = false;
    CircleProgressBar timeProgressBar;
    TextView timeProgressText;
    private OverlayViews trafficWindow;
    private TextView boostTip;
    ImageView scanLoading;
    View loadingLayout;
    TextView stopButton;
    View scanningLayout;
    View scanLoadingLayout;
    View boostingLayout;
    TextView processInfo;
    ScanMemoryTask scanTask;
    View processAppInfo;
    ImageView processAppIcon;
    TextView processAppName;
    WaveView waveView;
    private boolean exiting = false;
    WaveHelper waveHelper;


    /**
     * After a scan this is the sum of the memoryByPackage values. From a notification it is the
     * selected package's PSS converted from kilobytes to bytes, or -1 when that package was not
     * found running.
     */
    private long totalMemory;
    /**
     * Number of measured packages; onAnimationEnd needs it above zero before it starts killing.
     */
    private int packageCount;

    private int scanDelayMs = 1200;

    ProgressBar bottomProgressBar;
    private ListView cleanCompleteList;
    View bottomBtnLayout;
    View bottomBtnBackground;
    ImageView bottomBtnTagIcon;
    View timeProgressLayout;
    Handler handler;
    private LinearLayout slideUpLayout;
    private LinearLayout tipsLayout;
    private ImageView appIcon;
    private TextView appName;
    private TextView appMemorySize;
    private BoostHelper boostHelper;
    /**
     * Lets one startScan call bypass FormatUtils.shouldBoost; it is set only from a notification
     * intent.
     */
    private boolean ignoreTime = false;
    /**
     * Drives the switch from the scanning view to the boosting view, and is shared by both the
     * scan path and the notification path.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(Animator animation) {
            final HorseBt horseBt = HorseBt.this;
            // Opens the window in which showNextPackage may keep cycling app icons.
            horseBt.processInfo.setVisibility(View.VISIBLE);
            horseBt.animating = true;
        }


        @Override
        public final void onAnimationEnd(Animator animation) {
            final HorseBt horseBt = HorseBt.this;
            // Hides the scanning widgets and drops any pending showNextPackage step before the end
            // state is chosen.
            horseBt.scanLoading.setVisibility(View.GONE);
            horseBt.loadingLayout.setBackgroundResource(R.drawable.clean_white_stroke_circle);
            horseBt.processAppName.setVisibility(View.GONE);
            horseBt.processAppIcon.setVisibility(View.GONE);
            horseBt.scanningLayout.setVisibility(View.GONE);
            horseBt.handler.removeCallbacksAndMessages(null);
            horseBt.animating = false;
            // A finishing activity skips the whole boost branch, including the kill task and the
            // result page.
            if (!HorseBt.this.isFinishing()) {
                horseBt.boostingLayout.setVisibility(View.VISIBLE);
                // Boosting needs at least one package and more than 1 MiB (1048576). For example,
                // a scan of 3 packages totalling 50 MiB boosts, while a notification package that
                // was not found (total -1) only finishes.
                if (horseBt.packageCount > 0 && horseBt.totalMemory > 1024 * 1024) {
                    horseBt.boosting = true;
                    horseBt.tipsLayout.setVisibility(View.VISIBLE);
                    horseBt.stackCircleIcon.setVisibility(View.VISIBLE);

                    FormatUtils.setLastBoostTime(horseBt, System.currentTimeMillis());
                    // finish() does not end this method, so the kill task is still started after
                    // the result page has been requested.
                    horseBt.finishBoost();
                    new KillProcessesTask().execute();

                } else {
                    // Even with nothing worth killing, the outcome goes through finishBoost, so
                    // the result page shows the small or -1 total.
                    horseBt.finishBoost();
                }
            }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost);
        // The ad loader runs only when the user is neither premium nor ad free; isAdFree is asked
        // only when isPremium is false.
        boolean showNoAdsLayout = FormatUtils.isPremium(this);
        if (!showNoAdsLayout) {
            showNoAdsLayout = FormatUtils.isAdFree(this);
        }
        if (!showNoAdsLayout) {
            new AdLoader(this, 1).load();
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.phone_boost));
        this.boostingLayout = findViewById(R.id.boosting_layout);
        this.stackCircleIcon = (ImageView) findViewById(R.id.icon_stack_circle);
        this.stackFinishIcon = (ImageView) findViewById(R.id.icon_stack_finish);
        this.boostTip = (TextView) findViewById(R.id.boost_tip);
        this.tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        // The slide area is sized in code to the full screen width and half its height, e.g. 1080
        // x 960 on a 1080 x 1920 display.
        RelativeLayout slideLayout = (RelativeLayout) findViewById(R.id.slide_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideLayout.getLayoutParams();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.height = screenHeight / 2;
        params.width = screenWidth;
        slideLayout.setLayoutParams(params);
        this.slideUpLayout = (LinearLayout) findViewById(R.id.slide_up_layout);
        this.appIcon = (ImageView) findViewById(R.id.app_icon);
        this.appName = (TextView) findViewById(R.id.app_name);
        this.appMemorySize = (TextView) findViewById(R.id.app_memory_size);
        this.cleanCompleteList = (ListView) findViewById(R.id.clean_complete_lv);
        this.scanningLayout = findViewById(R.id.scanning_layout);
        this.scanLoadingLayout = findViewById(R.id.scan_loading_layout);
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.scanLoading = (ImageView) findViewById(R.id.scan_loading);
        this.processInfo = (TextView) findViewById(R.id.process_info);
        this.processAppInfo = findViewById(R.id.process_app_info);
        this.processAppIcon = (ImageView) findViewById(R.id.process_app_icon);
        this.processAppName = (TextView) findViewById(R.id.process_app_name);
        this.waveView = (WaveView) findViewById(R.id.waveLoadingView);
        findViewById(R.id.scan_status).setVisibility(View.GONE);
        this.bottomBtnLayout = findViewById(R.id.clean_bottom_btn_layout);
        this.bottomBtnBackground = findViewById(R.id.clean_btn_bg);
        this.bottomBtnTagIcon = (ImageView) findViewById(R.id.clean_bottom_btn_tag_icon);
        this.timeProgressLayout = findViewById(R.id.timeProgressbarLayout);
        this.timeProgressBar = (CircleProgressBar) findViewById(R.id.timeProgressbar);
        this.timeProgressText = (TextView) findViewById(R.id.timeProgress);
        this.stopButton = (TextView) findViewById(R.id.clean_stop_btn);
        this.bottomProgressBar = (ProgressBar) findViewById(R.id.clean_bottom_progressBar);
        // The bottom button is disabled and its click listener removed; the scan code only changes
        // its text, icon and progress bar.
        this.bottomBtnLayout.setEnabled(false);
        this.bottomBtnLayout.setOnClickListener(null);
        // Created on the main thread, so the showNextPackage steps posted here run on the UI
        // thread. It is emptied at animation end and in onDestroy.
        this.handler = new Handler();
        this.waveHelper = new WaveHelper(this.waveView, false);
        this.waveView.setBorder(getResources().getDimensionPixelSize(R.dimen.wave_view_circle_border_width), ContextCompat.getColor(this, R.color.white));
        this.waveView.setAmplitudeRatio(0.03f);
        this.waveView.setWaterLevelRatio(0.4f);
        this.waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        this.waveView.setWaveColor(ContextCompat.getColor(this, R.color.wave_behind_wave_color), ContextCompat.getColor(this, R.color.wave_front_wave_color));
        // handleIntent runs before startScan, so a notification's package, memory and ignore_time
        // are in place when startScan decides whether to scan.
        handleIntent(getIntent());
        this.boostHelper = new BoostHelper(this);
        // When interceptIntent returns true, the scan is not started here; the rescan callback set
        // next can still call startScan later.
        boolean scanning = this.boostHelper.interceptIntent(getIntent());
        this.boostHelper.rescanCallback = new HorseBtRescanCallback(this);
        if (!scanning) {
            startScan();
        }
    }

    final void startScan() {
        // Scanning needs FormatUtils.shouldBoost or the one-shot ignore_time extra. Otherwise
        // the activity goes straight to finishBoost.
        if (FormatUtils.shouldBoost(this) || this.ignoreTime) {
            this.bottomBtnTagIcon.setImageResource(R.drawable.action_resource_search);
            this.stopButton.setText(R.string.scanning);
            this.timeProgressLayout.setVisibility(View.GONE);
            // An endless three-second linear spin of the loader about its own centre, stopped in
            // onDestroy.
            RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setRepeatCount(Animation.INFINITE);
            ra.setDuration(3000);
            ra.setInterpolator(new LinearInterpolator());
            this.scanLoading.startAnimation(ra);
            this.waveHelper.start();
            this.boostingLayout.setVisibility(View.GONE);
            this.processInfo.setVisibility(View.GONE);
            // A fresh ScanMemoryTask runs unless a notification already supplied a package entry.
            // In that case the app is shown and the count-up starts at once from the stored total.
            if (!this.fromNotification || this.memoryByPackage.size() <= 0) {
                this.scanTask = new ScanMemoryTask();
                scanTask.execute(new Void[0]);
            } else {
                // After handleIntent the map holds only the notification package, so next()
                // returns that package.
                showAppInfo((String) new HashSet(this.memoryByPackage.keySet()).iterator().next());
                startProgressAnimation(this.totalMemory, this.animatorListener);
            }
            // Cleared once scanning has begun, so a later rescan is gated by shouldBoost again.
            this.ignoreTime = false;
        } else {
            finishBoost();
        }
    }

    private void handleIntent(Intent intent) {
        // Null intents are ignored. from_toggle takes precedence over from_notification when both
        // extras are present.
        if (intent != null) {
            String fromToggle = intent.getStringExtra("from_toggle");
            String fromNotice = intent.getStringExtra("from_notification");
            if (fromToggle != null) {
                EventTracker.logEvent(this, "notification", "click_toggle");
            } else if (fromNotice != null) {
                // Refreshes the notification and records the click before any package handling.
                NotificationHelper.updateNotification(this, 120, false);
                String.valueOf(fromNotice);
                EventBus.getDefault().post(new TrackEvent("fb_mobile_search"));
                EventTracker.logEvent(this, "notification", "click_notice");
                String packageName = intent.getStringExtra("selected_package");
                // An empty or missing selected_package leaves fromNotification, packageCount and
                // memoryByPackage as they were, so startScan can run a normal scan.
                if (!TextUtils.isEmpty(packageName)) {
                    this.fromNotification = true;
                    // packageCount is fixed at 1 even if the package's memory is not found;
                    // onAnimationEnd still skips killing because the total is then -1.
                    this.packageCount = 1;
                    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService("activity");
                    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                    // with few visible processes the package is looked up among running services; -1 if not found
                    if (processes == null || processes.size() <= 5) {
                        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
                        if (services == null || services.size() <= 0) {
                            this.totalMemory = -1;
                        } else {
                            Iterator it = services.iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    ActivityManager.RunningServiceInfo proc = (ActivityManager.RunningServiceInfo) it.next();
                                    if (packageName.equals(proc.service.getPackageName())) {
                                        // getTotalPss reports kilobytes, so multiplying by 1024L
                                        // gives bytes; for example, 20480 kB becomes 20971520.
                                        this.totalMemory = am.getProcessMemoryInfo(new int[]{proc.pid})[0].getTotalPss() * 1024L;
                                        break;
                                    }
                                } else {
                                    this.totalMemory = -1;
                                    break;
                                }
                            }
                        }
                    } else {
                        Iterator it2 = processes.iterator();
                        while (true) {
                            if (it2.hasNext()) {
                                ActivityManager.RunningAppProcessInfo myProcess = (ActivityManager.RunningAppProcessInfo) it2.next();
                                // The match here is on process name, which must equal the package
                                // name exactly; a secondary process such as name:remote does not
                                // match.
                                if (myProcess.processName.equals(packageName)) {
                                    this.totalMemory = am.getProcessMemoryInfo(new int[]{myProcess.pid})[0].getTotalPss() * 1024L;
                                    break;
                                }
                            } else {
                                this.totalMemory = -1;
                                break;
                            }
                        }
                    }
                    if (this.memoryByPackage == null) {
                        this.memoryByPackage = new HashMap<>();
                    }
                    // The map is cut to this one package, so both startScan and the kill task act
                    // on it alone.
                    this.memoryByPackage.clear();
                    this.memoryByPackage.put(packageName, new Long(this.totalMemory));
                }
                // ignore_time is read only for notification clicks; it lets the next startScan run
                // even when shouldBoost is false.
                this.ignoreTime = intent.getBooleanExtra("ignore_time", false);
            }
        }
    }

    /**
     * Ends the screen in every path. With recordOutcome true it also posts StorageChangedEvent,
     * marks boostDone and opens the result page with totalMemory.
     */
    private void finishBoost() {
        this.scanningLayout.setVisibility(View.GONE);
        this.tipsLayout.setVisibility(View.GONE);
        this.stackCircleIcon.setVisibility(View.GONE);
        if (this.recordOutcome) {
            EventBus.getDefault().post(new StorageChangedEvent());
            this.boostDone = true;
            EventTracker.logEvent(this, "phoneboost", "boost_success");
            FormatUtils.showResultPage(this, this.totalMemory, "PAGE_BOOST", true);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.clean, menu);
        // boostHelper adds its own items to the inflated menu before it is shown.
        this.boostHelper.setupMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow leaves without a result page or success log, because
        // recordOutcome is cleared before finish.
        if (item.getItemId() == android.R.id.home) {
            this.recordOutcome = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When boostHelper consumes the back key, the key stops here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.boostHelper.handleBackPressed()) {
                // A back press that the helper does not take suppresses the result page. While
                // boosting, it also removes the overlay window if attached and marks the screen as
                // exiting, and then the default key handling runs.
                this.recordOutcome = false;
                if (this.boosting) {
                    if (this.trafficWindow == null || !this.trafficWindow.attached) {
                        this.slideUpLayout.clearAnimation();
                        this.exiting = true;
                    } else {
                        OverlayViews overlay = this.trafficWindow;
                        // Removal errors are printed and ignored, so the back press still reaches
                        // the default handling.
                        try {
                            if (overlay.attached) {
                                overlay.windowManager.removeView(overlay.container);
                                overlay.attached = false;
                            }
                            if (overlay.icon != null) {
                                overlay.icon.clearAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.exiting = true;
                    }
                }
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that any later finishBoost only finishes, without reporting.
        this.recordOutcome = false;
        if (!this.boostDone) {
            EventTracker.logEvent(this, "phoneboost", "boost_fail");
        }
        // Cancelling the scan task and emptying the handler stop work that would otherwise touch
        // views after destruction.
        if (this.scanTask != null) {
            this.scanTask.cancel(true);
        }
        if (this.scanLoading != null) {
            if (this.scanLoading.getAnimation() != null) {
                this.scanLoading.clearAnimation();
            }
            this.scanLoading.setVisibility(View.GONE);
            this.waveHelper.cancel();
        }
        // Listeners are removed after cancel, so no further progress updates or end callbacks from
        // these animators reach this screen.
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.removeAllListeners();
        }
        if (this.fadeAnimator != null) {
            this.fadeAnimator.cancel();
            this.fadeAnimator.removeAllUpdateListeners();
            this.fadeAnimator.removeAllListeners();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        this.boostHelper.release();
    }

    /**
     * Counts from 0 to 100 over 2000 ms. ProgressUpdateListener turns each step into a share of
     * total, and the given listener handles the start and end.
     */
    private void startProgressAnimation(long total, Animator.AnimatorListener listener) {
        this.progressAnimator = new ValueAnimator();
        this.progressAnimator.setObjectValues(new Object[]{Integer.valueOf(0), Integer.valueOf(100)});
        this.progressAnimator.setDuration(2000L);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(this, total));
        this.progressAnimator.addListener(listener);
        this.progressAnimator.start();
    }

    /**
     * Skips empty names and shows the app's icon and label in the scanning area.
     */
    private void showAppInfo(String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, 0);
                Drawable icon = getPackageManager().getApplicationIcon(packageName);
                this.processAppIcon.setImageDrawable(icon);
                this.processAppName.setText(getPackageManager().getApplicationLabel(appInfo));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package is gone; keep the previous icon and label
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns reporting back on whenever the screen returns to the foreground, undoing a clear
        // made by onKeyDown.
        this.recordOutcome = true;
        EventTracker.logEvent(this, "phoneboost", "null");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated launch only updates state through handleIntent; it does not call startScan
        // itself.
        handleIntent(intent);
    }

    /**
     * Kills the packages measured in memoryByPackage.
     */
    private final class KillProcessesTask extends OmAsyncTask<Object, Integer, Object> {
        private KillProcessesTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object... arg0) {
            Set<String> packageNames = new HashSet<>();
            // The keys are copied into a new set, so MemoryManager receives its own collection
            // rather than the live key view of the map.
            packageNames.addAll(HorseBt.this.memoryByPackage.keySet());
            MemoryManager.killProcesses(HorseBt.this, packageNames);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }

    /**
     * Fills the shared memory fields in doInBackground. onPostExecute then either starts the
     * count-up with icon cycling, or opens a zero-result page and finishes when nothing was
     * measured.
     */
    private final class ScanMemoryTask extends OmAsyncTask {
        /**
         * Counts the apps shown so far; it sets the delay before the next one.
         */
        private int shownCount = 0;

        private ScanMemoryTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {
            HorseBt.this.memoryByPackage = MemoryManager.getRunningAppsMemory(HorseBt.this, null);
            HorseBt.this.packageCount = HorseBt.this.memoryByPackage.size();
            HorseBt.this.totalMemory = 0;
            for (Long memory : HorseBt.this.memoryByPackage.values()) {
                HorseBt.this.totalMemory += memory.longValue();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // packageCount is recomputed in onPostExecute from the same map.
            HorseBt.this.packageCount = HorseBt.this.memoryByPackage.size();
            // A total of zero or less skips the animation, so onAnimationEnd and finishBoost never
            // run. boostDone stays false, and onDestroy later logs boost_fail.
            if (HorseBt.this.totalMemory > 0) {
                // The animation is started first so that animating, set in onAnimationStart, can
                // be true when showNextPackage checks it.
                HorseBt.this.startProgressAnimation(HorseBt.this.totalMemory, HorseBt.this.animatorListener);
                showNextPackage(new HashSet<>(HorseBt.this.memoryByPackage.keySet()).iterator());
                return;
            }
            FormatUtils.showResultPage(HorseBt.this, 0, "PAGE_BOOST", true);
            HorseBt.this.finish();
        }

        /**
         * Shows one app per step while animating is true. After each of the first three apps the
         * next waits 300 ms, later ones 50 ms; for example, the tenth app appears at 3*300 + 6*50
         * = 1200 ms, within the 2000 ms animation.
         */
        private void showNextPackage(final Iterator<String> it) {
            if (it != null && it.hasNext() && HorseBt.this.animating) {
                HorseBt.this.showAppInfo(it.next());
                this.shownCount++;
                HorseBt.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again because the animation may have ended during the delay.
                        if (HorseBt.this.animating) {
                            ScanMemoryTask.this.showNextPackage(it);
                        }
                    }
                }, this.shownCount < 4 ? 300 : 50);
            }
        }
    }

}
