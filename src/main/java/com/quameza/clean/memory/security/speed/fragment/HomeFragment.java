/*
 * Drives a home screen that shows RAM and storage usage as animated circular gauges and opens the
 * boost, junk clean, app manager and CPU cooler screens from its tiles. When it is set up it
 * creates a main-thread Handler, schedules a refresh, registers with EventBus and starts a task
 * that loads memory figures, which come back through updateRam and updateStorage. Tapping the
 * boost image runs a spin-and-fade animation and starts a storage scan and a boost task, with the
 * boosting flag blocking a second start. Events for finished boosts, cooling, junk size and
 * cleaned junk change the notices and small icons. Teardown removes the pending refresh and
 * unregisters from EventBus.
 */
package com.quameza.clean.memory.security.speed.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.activity.AppsStatusManagerActivity;
import com.quameza.clean.memory.security.speed.activity.BoostActivity;
import com.quameza.clean.memory.security.speed.activity.CleanActivity;
import com.quameza.clean.memory.security.speed.activity.CpuCoolerActivity;
import com.quameza.clean.memory.security.speed.activity.LockPatternActivity;
import com.quameza.clean.memory.security.speed.activity.MainActivity;
import com.quameza.clean.memory.security.speed.c.BoostFinishedEvent;
import com.quameza.clean.memory.security.speed.c.CoolerDoneEvent;
import com.quameza.clean.memory.security.speed.c.JunkCleanedEvent;
import com.quameza.clean.memory.security.speed.c.JunkSizeEvent;
import com.quameza.clean.memory.security.speed.e.ThemeColorProvider;
import com.quameza.clean.memory.security.speed.e.ThemeHelper;
import com.quameza.clean.memory.security.speed.f.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.f.AppLockHelper;
import com.quameza.clean.memory.security.speed.f.EventLogger;
import com.e.a.ak;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Mode value passed to ProgressUpdateListener by animateBoostResult; the constructor sets it
     * to 1.
     */
    final int altMode;
    CircleProgressView ramProgress;
    CircleProgressView storageProgress;
    /**
     * Set to true outside the shown code; while true, junk reminders are suppressed, and
     * CoolerDoneEvent only acts when it is true.
     */
    boolean coolerActive;
    /**
     * Set to 0 when tapping boost finds the junk scan turned off.
     */
    long lastScanBytes;
    long lastScanTime;
    /**
     * Created in c() before scheduleRefresh is called, so anything posted to it runs on the thread
     * that created it.
     */
    Handler handler;
    /**
     * Mode value passed to ProgressUpdateListener for junk reminder animations; the constructor
     * sets it to 0.
     */
    final int defaultMode;
    /**
     * Set on the first boost tap so repeated taps during the animation do not start a second run.
     */
    boolean boosting;
    HashMap extras;
    /**
     * Kept as one instance so that handler.removeCallbacks can find and drop it, both at teardown
     * and when cooling finishes.
     */
    Runnable refreshTask;
    TextView junkNotice;
    TextView coolerNotice;
    ImageView boostRotateImage;
    ImageView cpuCoolerSmallImage;

    private View boostEntry;
    private View cleanEntry;
    private View appManagerEntry;
    private View cpuCoolerEntry;
    private View rootView;
    private View ramGroup;
    private View storageGroup;

    private ImageView boostImage;
    private ImageView appManagerSmallImage;
    private ImageView cleanSmallImage;

    /**
     * The latest boost task; the earlier one has d() called on it before it is replaced.
     */
    private BoostTask boostTask;

    private int whiteColor;
    private int accentColor;
    private int redColor;
    private int yellowColor;

    public HomeFragment() {
        coolerActive = false;
        extras = new HashMap();
        refreshTask = new RefreshTask(this);
        defaultMode = 0;
        altMode = 1;
    }

    /**
     * Animates from 100 down to the given value over 2000 ms in altMode, so a result of 40 moves
     * the display from 100 to 40.
     */
    void animateBoostResult(int progress) {
        animateProgress(100, progress, 2000L, altMode, null);
    }

    // Shows used/total storage and animates the storage gauge to the used percentage.
    void updateStorage(long used, long total, boolean delayed) {
        // The product is taken in long before dividing, so large byte counts do not overflow int;
        // for example used 3 GB of total 8 GB gives 37, because the division truncates. A total of
        // 0 throws ArithmeticException.
        int percent = (int) (100L * used / total);
        storageDetails.setText(AppLockHelper.formatSize(used) + "/" + AppLockHelper.formatSize(total));
        // The gauge always animates up from 0 over 600 ms, not from its previous value.
        storageProgress.setValueAnimated(0.0F, percent, 600L);
        animateProgressText(storagePercent, percent, delayed);
    }

    // Shows used/total memory and animates the RAM gauge to the used percentage.
    void updateRam(long used, long total, boolean delayed) {
        // Uses the same percentage math as updateStorage: used 1,500 of 2,000 gives 75, and total
        // must not be 0.
        int percent = (int) (100L * used / total);
        ramDetails.setText(AppLockHelper.formatSize(used) + "/" + AppLockHelper.formatSize(total));
        ramProgress.setValueAnimated(0.0F, percent, 600L);
        animateProgressText(ramPercent, percent, delayed);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);

        // Inflates with attachToRoot false because the Fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_home, group, false);
        rootView = view.findViewById(R.id.root_view);
        ramGroup = view.findViewById(R.id.ram_group);
        storageGroup = view.findViewById(R.id.storage_group);

        cleanEntry = view.findViewById(R.id.clean_entry_layout);
        boostEntry = view.findViewById(R.id.boost_entry_layout);
        appManagerEntry = view.findViewById(R.id.app_manager_entry_layout);
        cpuCoolerEntry = view.findViewById(R.id.cpu_cooler_entry_layout);

        boostImage = (ImageView) view.findViewById(R.id.img_boost);
        boostRotateImage = (ImageView) view.findViewById(R.id.img_boost_rotate);
        cpuCoolerSmallImage = (ImageView) view.findViewById(R.id.cpu_cooler_small);
        appManagerSmallImage = (ImageView) view.findViewById(R.id.app_manager_small);
        cleanSmallImage = (ImageView) view.findViewById(R.id.clean_small);

        junkNotice = (TextView) view.findViewById(R.id.junk_notice);
        coolerNotice = (TextView) view.findViewById(R.id.cooler_notice);
        storageProgress = (CircleProgressView) view.findViewById(R.id.storage_progressbar);
        ramProgress = (CircleProgressView) view.findViewById(R.id.ram_progressbar);
        ramPercent = (TextView) view.findViewById(R.id.ram_percent);
        ramDetails = (TextView) view.findViewById(R.id.ram_details);
        storagePercent = (TextView) view.findViewById(R.id.storage_percent);
        storageDetails = (TextView) view.findViewById(R.id.storage_details);

        boostEntry.setOnClickListener(this);
        cleanEntry.setOnClickListener(this);
        appManagerEntry.setOnClickListener(this);
        cpuCoolerEntry.setOnClickListener(this);
        // RAM and storage gauges and the boost image get a click listener and also a touch
        // listener, so each tap gives feedback and then reaches onClick.
        ramGroup.setOnClickListener(this);
        storageGroup.setOnClickListener(this);
        boostImage.setOnClickListener(this);

        attachTouchListener(ramGroup);
        attachTouchListener(storageGroup);
        attachTouchListener(boostImage);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        View ramView;
        int ramBackground;
        int boostBackground;
        super.onViewCreated(view, bundle);

        // The theme is applied before the backgrounds are chosen, so the theme-specific drawables
        // below are set last.
        ThemeHelper.applyTheme(rootView);

        int spaceGray = c().getColor(R.color.space_gray);
        int royalBlue = c().getColor(R.color.royal_blue);
        int skyBlue = c().getColor(R.color.sky_blue);
        int romanticPink = c().getColor(R.color.romantic_pink);
        int themeColor = ThemeColorProvider.getThemeColor(b());
        // Pick backgrounds that match the current theme color
        if (themeColor == spaceGray) {
            ramBackground = R.drawable.round_big_default;
            boostBackground = R.drawable.round_boost_blue;
        } else if (themeColor == royalBlue) {
            ramBackground = R.drawable.round_big_royal_blue;
            boostBackground = R.drawable.round_boost_green;

        } else if (themeColor == skyBlue) {
            ramBackground = R.drawable.round_big_sky_blue;
            boostBackground = R.drawable.round_boost_green;

        } else if (themeColor == romanticPink) {
            ramBackground = R.drawable.round_big_pink;
            boostBackground = R.drawable.round_boost_blue;
        } else {
            // Passing resource id 0 to setBackgroundResource clears the background rather than
            // setting one.
            ramBackground = 0;
            boostBackground = 0;
        }


        ramView = ramGroup;
        ramView.setBackgroundResource(ramBackground);

        boostImage.setBackgroundResource(boostBackground);

    }

    @Override
    public final void c(Bundle bundle) {
        super.c(bundle);
        // This Handler must exist before scheduleRefresh posts to it, and before the event
        // handlers call removeCallbacks on it.
        handler = new Handler();
        whiteColor = ContextCompat.b(b(), R.color.white);
        accentColor = ContextCompat.b(b(), R.color.theme_color_accent);
        redColor = ContextCompat.b(b(), R.color.main_bg_red);
        yellowColor = ContextCompat.b(b(), R.color.main_bg_yellow);
        // Called with false here; ScheduleRefreshTask receives the flag.
        scheduleRefresh(false);
        // From this point the onEventMainThread methods receive posted events; registration lasts
        // until n() unregisters.
        EventBus.a().a(this);
        loadMemoryStats();

        AnalyticsTracker.trackEvent(b(), "homepage", "null");
    }

    void scheduleRefresh(boolean refresh) {
        // Posts rather than runs directly, so the refresh happens on a later turn of the handler's
        // thread.
        handler.post(new ScheduleRefreshTask(this, refresh));
    }

    private void attachTouchListener(View view) {
        view.setOnTouchListener(new TouchFeedbackListener(this, view));
    }

    @Override
    public final void m() {
        super.m();
    }

    @Override
    public final void k() {
        super.k();
    }

    @Override
    public final void n() {
        super.n();
        // The check protects against a null handler if c() never ran.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        EventBus.a().b(this);
    }

    @Override
    public final void l() {
        super.l();
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.main_ram_storage_info:
                Intent boostIntent = new Intent(b(), BoostActivity.class).putExtra("view_id", 1);
                startActivity(boostIntent);
                EventLogger.logEvent(b(), "home_boost");

                AnalyticsTracker.trackEvent(b(), "homepage", "boost");
                break;
            case R.id.ram_group:
                // The action runs 350 ms after the tap through boostImage's message queue instead
                // of at once.
                boostImage.postDelayed(new RamClickRunnable(this), 350);
                break;
            case R.id.storage_group:
                boostImage.postDelayed(new StorageClickRunnable(this), 350);
                break;
            case R.id.img_boost:
                if (!boosting) {
                    boosting = true;
                    // Rotates 7200 degrees, which is 20 full turns, over 4600 ms after a 350 ms
                    // delay, so it ends about 4950 ms after the tap.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(boostRotateImage, "rotation", new float[]{0, 7200f});
                    rotation.setStartDelay(350);
                    rotation.setDuration(4600);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.addListener(new BoostRotateListener(this));
                    rotation.start();
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(boostRotateImage, "alpha", new float[]{1.0f, 0.0f}).setDuration(600);
                    // The fade starts at 4400 ms and lasts 600 ms, ending at 5000 ms, so the image
                    // fades out while the spin slows to a stop.
                    alphaAnimator.setStartDelay(4400);
                    alphaAnimator.addListener(new BoostAlphaListener(this));
                    alphaAnimator.start();

                    // With the junk scan turned off no scan starts, and lastScanBytes is set to 0
                    // instead.
                    if (AppLockHelper.isJunkScanEnabled(b())) {
                        new StorageScanTask(this).b(new Void[0]);
                    } else {
                        lastScanBytes = 0;
                    }

                    com.fw.basemodules.ad.b.a.a(a().
                            getApplicationContext()).a(1);

                    // A new BoostTask replaces any earlier one after d() is called on the old
                    // instance.
                    if (boostTask != null) {
                        boostTask.d();
                    }
                    boostTask = new BoostTask(this);
                    boostTask.b(new Object[0]);

                }
                break;
            case R.id.clean_entry_layout:
                // Only a MainActivity host gets its cleaner service stopped before the clean
                // screen opens; other hosts skip that step.
                if (b() instanceof MainActivity) {
                    ((MainActivity) b()).stopCleanerService();
                }
                Intent cleanIntent = new Intent(b(), CleanActivity.class);
                startActivity(cleanIntent);
                break;
            case R.id.boost_entry_layout:
                Intent boostIntent1 = new Intent(b(), BoostActivity.class).putExtra("view_id", 10);
                startActivity(boostIntent1);
                break;
            case R.id.app_manager_entry_layout:
                // Does nothing unless d() is true and b() is non-null, because b() is needed as
                // the Context for the intents below.
                if (d() && b() != null) {
                    if (AppLockHelper.isAppLockEnabled(b())) {
                        // With app lock on, the user first goes through the pattern-compare
                        // screen, which is given the stored pattern and this package's name,
                        // instead of going straight to the app manager.
                        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, b(), LockPatternActivity.class);
                        intent.putExtra(LockPatternActivity.EXTRA_PATTERN, haibison.android.lockpattern.a.c.b(b()));
                        intent.putExtra("SHOW_ACTIONBAR", true);
                        intent.putExtra(LockPatternActivity.EXTRA_PACKAGE_NAME, b().getPackageName());
                        startActivity(intent);
                    } else {
                        Intent appManagerIntent = new Intent(b(), AppsStatusManagerActivity.class);
                        appManagerIntent.putExtra("PAGE_TARGET", 2);
                        startActivity(appManagerIntent);
                    }
                }
                break;
            case R.id.cpu_cooler_entry_layout:
                Intent coolerIntent = new Intent(b(), CpuCoolerActivity.class);
                coolerIntent.putExtra("target", "cooler");
                coolerIntent.putExtra("from_home", "home");
                startActivity(coolerIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Any finished boost reloads the memory figures, so the gauges show usage after the boost.
     */
    public void onEventMainThread(BoostFinishedEvent event) {
        if (event != null) {
            loadMemoryStats();
        }
    }

    public void onEventMainThread(CoolerDoneEvent event) {
        // Acts only while coolerActive is true: it restores the cooler icon, hides the notice,
        // cancels the pending refresh and clears the flag.
        if (event != null && coolerActive) {
            cpuCoolerSmallImage.setVisibility(View.VISIBLE);
            coolerNotice.setVisibility(View.GONE);
            handler.removeCallbacks(refreshTask);
            coolerActive = false;
        }
    }

    public void onEventMainThread(JunkSizeEvent event) {
        if (event != null) {
            long l = event.size;
            // A reminder needs a nonzero size, the junk reminder setting turned on, and no active
            // cooler notice.
            if (l != 0 && AppLockHelper.isJunkReminderEnabled(b()) && !coolerActive) {
                l = event.size;
                if (l != 0) {
                    showJunkReminder(l);
                }
            }
        }
    }

    public void onEventMainThread(JunkCleanedEvent event) {
        // Only reverses a junk notice that is showing; when the notice is hidden, the event is
        // ignored.
        if (event != null && junkNotice.getVisibility() == View.VISIBLE) {
            cleanSmallImage.setVisibility(View.VISIBLE);
            junkNotice.setVisibility(View.GONE);
        }
    }

    void showJunkReminder(long size) {
        // Sizes below 0x6400000 (104,857,600) do nothing at all, so neither the display nor the
        // reminder time changes.
        if (size >= 0x6400000) {
            cleanSmallImage.setVisibility(View.GONE);
            junkNotice.setVisibility(View.VISIBLE);
            // Above 0x40000000 (1,073,741,824) the count is capped at 1024 and
            // JunkReminderListener is attached. Otherwise the count ends at size / 0x100000; for
            // example 0x10000000 (268,435,456) animates from 0 to 256 over 3000 ms.
            if (size > 0x40000000) {
                animateProgress(0, 1024, 4000, defaultMode, new JunkReminderListener(this, size));
            } else {
                animateProgress(0, (int) (size / 0x100000), 3000, defaultMode, null);
            }
            Context context = b();
            long timeStamp = System.currentTimeMillis();
            if (context != null) {
                // Saves the reminder time with commit, which writes synchronously, only after a
                // reminder has actually been shown.
                context.getSharedPreferences("CleanAndroid", 0).edit().putLong("last_junk_file_reminder_time", timeStamp).commit();
            }
        }

    }

    /**
     * Every run attaches ProgressUpdateListener with the given mode; the optional listener is
     * added alongside it, not in its place.
     */
    final void animateProgress(int startProgress, int endProgress, long duration, int mode, com.e.a.b listener) {
        ak animation = new ak();
        animation.a(new Object[]{Integer.valueOf(startProgress), Integer.valueOf(endProgress)});
        animation.c(duration);
        animation.a(new ProgressUpdateListener(this, mode));
        if (listener != null) {
            animation.a(listener);
        }
        animation.a();
    }

    /**
     * Each call starts a new MemoryStatsTask, so reloads triggered by events can overlap with one
     * still running.
     */
    private void loadMemoryStats() {
        MemoryStatsTask task = new MemoryStatsTask(this);
        task.b(new Void[0]);
    }

    /**
     * Counts the label from 0 up to the same percentage as its gauge over the same 600 ms; delayed
     * sets g to 800 rather than 0.
     */
    private void animateProgressText(TextView textView, int progress, boolean actionRun) {
        ak animation = new ak();
        animation.a(new Object[]{Integer.valueOf(0), Integer.valueOf(progress)});
        animation.c(600);
        animation.a(new AccelerateDecelerateInterpolator());
        animation.a(new TextProgressListener(this, textView));
        animation.g = actionRun ? 800 : 0;
        animation.a();
    }

    TextView storagePercent;
    TextView storageDetails;
    TextView ramPercent;
    TextView ramDetails;
}
