/*
 * Home-screen fragment that shows RAM and storage usage as animated circles and percentages, opens
 * the app's feature screens from entry tiles, and runs a boost animation together with background
 * memory work. onCreateView binds the views and click and touch listeners, onViewCreated picks
 * backgrounds from the theme colour, and onActivityCreated creates the handler, reads colours,
 * starts the temperature check, registers on the EventBus and loads usage figures. A temperature
 * reminder or a junk-size reminder can replace a tile icon; the reminderShown flag decides which
 * one EventBus events may change. The boost button is guarded by boostRunning, and releasedBytes
 * carries BoostTask's result to the screen opened when the fade-out ends.
 */
package com.quameza.clean.memory.security.speed.fruit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.CarrotPt;
import com.quameza.clean.memory.security.speed.animal.HorseBt;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.animal.TigerGd;
import com.quameza.clean.memory.security.speed.animation.BounceAnimation;
import com.quameza.clean.memory.security.speed.animation.PulseAnimation;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;
import com.quameza.clean.memory.security.speed.device.StorageUtils;
import com.quameza.clean.memory.security.speed.device.TemperatureReader;
import com.quameza.clean.memory.security.speed.event.CpuCooledEvent;
import com.quameza.clean.memory.security.speed.event.JunkCleanedEvent;
import com.quameza.clean.memory.security.speed.model2.LongValue;
import com.quameza.clean.memory.security.speed.event.StorageChangedEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.theme.ThemeStore;
import com.quameza.clean.memory.security.speed.theme.ToolbarStyler;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.fw.basemodules.ad.preload.AdLoader;
import com.fw.basemodules.analytics.AnalyticsEvent;
import com.fw.basemodules.utils.OmAsyncTask;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Must stay registered on the EventBus only between onActivityCreated and onDestroy, because
 * events are delivered to the onEventMainThread overloads below by parameter type.
 */
public class Apple extends Fragment implements View.OnClickListener {
    private View _root;
    private View mMainMemoryLayout;
    private View mMainStorageLayout;
    private View _cleanEntryLayout;
    private View _boostEntryLayout;
    private View _appManagerEntryLayout;
    private View _cpuCoolerEntryLayout;
    private View _notificationCleanEntryLayout;
    private ImageView _boostImg;
    private ImageView _cpuCoolerImg;
    private ImageView _appManagerImg;
    private ImageView _cleanImg;
    private CircleProgressView mMainStorageProgress;
    private CircleProgressView mMainMemoryProgress;
    private TextView mMainMemoryPercent;
    private TextView mMainMemoryDetail;
    private TextView mMainStoragePercent;
    private TextView mMainStorageDetail;
    private ImageView _notificationCleanImg;
    private TextView _junkNotice;
    private TextView _temperatureNotice;
    private int mWhiteTxtColor;
    private int mGreenTxtColor;
    ImageView _boostRotateImg;
    private int mMainBgRed;
    private int mMainBgYellow;
    private long appCount;
    private CleanJunkTask cleanJunkTask;
    /**
     * Set when the temperature reminder replaces the cooler icon. While it is true, LongValue
     * events cannot show the junk reminder, and only then does a CpuCooledEvent restore the icon.
     */
    private boolean reminderShown = false;
    /**
     * Created in onActivityCreated, so showTemperature and the refresh task can only run after
     * that point.
     */
    private Handler _handler;
    /**
     * Nothing in this class adds entries; BoostTask only copies its size into appCount.
     */
    private HashMap<String, Long> apps = new HashMap<String, Long>();
    /**
     * The two modes choose how animateJunkCount turns the animated number into text: plain
     * megabytes, or steps of 10 MB passed through FormatUtils.splitSize.
     */
    final int defaultMode = 0;
    final int altMode = 1;
    /**
     * Forced refresh: showTemperature(true) posts this task again 2 seconds later whenever a
     * temperature result arrives. The result is a loop that ends only when onDestroy or a
     * CpuCooledEvent removes it from _handler.
     */
    private Runnable temperatureRefreshTask = new Runnable() {
        @Override
        public final void run() {
            showTemperature(true);
        }
    };
    /**
     * Blocks a second boost while the rotation and fade-out animations are running; the fade-out's
     * end callback clears it.
     */
    boolean boostRunning;
    /**
     * Written by BoostTask on a background thread and read 200 ms after the fade-out ends, when it
     * is sent to HorseBtF as the boosted amount; it is reset to 0 when no boost is needed.
     */
    long releasedBytes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        _root = rootView.findViewById(R.id.root_view);
        mMainMemoryLayout = rootView.findViewById(R.id.ram_group);
        mMainStorageLayout = rootView.findViewById(R.id.storage_group);
        _cleanEntryLayout = rootView.findViewById(R.id.clean_entry_layout);
        _boostEntryLayout = rootView.findViewById(R.id.boost_entry_layout);
        _appManagerEntryLayout = rootView.findViewById(R.id.app_manager_entry_layout);
        _cpuCoolerEntryLayout = rootView.findViewById(R.id.cpu_cooler_entry_layout);
        _notificationCleanEntryLayout = rootView.findViewById(R.id.notification_clean_entry_layout);

        _boostImg = (ImageView) rootView.findViewById(R.id.img_boost);
        _boostRotateImg = (ImageView) rootView.findViewById(R.id.img_boost_rotate);
        _cpuCoolerImg = (ImageView) rootView.findViewById(R.id.cpu_cooler_small);
        _appManagerImg = (ImageView) rootView.findViewById(R.id.app_manager_small);
        _cleanImg = (ImageView) rootView.findViewById(R.id.clean_small);
        _junkNotice = (TextView) rootView.findViewById(R.id.junk_notice);
        _temperatureNotice = (TextView) rootView.findViewById(R.id.cooler_notice);
        _notificationCleanImg = (ImageView) rootView.findViewById(R.id.notification_clean_small);
        mMainStorageProgress = (CircleProgressView) rootView.findViewById(R.id.storage_progressbar);
        mMainMemoryProgress = (CircleProgressView) rootView.findViewById(R.id.ram_progressbar);
        mMainMemoryPercent = (TextView) rootView.findViewById(R.id.ram_percent);
        mMainMemoryDetail = (TextView) rootView.findViewById(R.id.ram_details);
        mMainStoragePercent = (TextView) rootView.findViewById(R.id.storage_percent);
        mMainStorageDetail = (TextView) rootView.findViewById(R.id.storage_details);

        // Add click listener
        _boostEntryLayout.setOnClickListener(this);
        _cleanEntryLayout.setOnClickListener(this);
        _appManagerEntryLayout.setOnClickListener(this);
        _cpuCoolerEntryLayout.setOnClickListener(this);
        _notificationCleanEntryLayout.setOnClickListener(this);
        mMainMemoryLayout.setOnClickListener(this);
        mMainStorageLayout.setOnClickListener(this);
        _boostImg.setOnClickListener(this);
        // Animate on press
        attachTouchFeedback(mMainMemoryLayout);
        attachTouchFeedback(mMainStorageLayout);
        attachTouchFeedback(_boostImg);

        // Show the notification cleaner entry instead of the cpu cooler on API 18+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            _cpuCoolerEntryLayout.setVisibility(View.GONE);
            _notificationCleanEntryLayout.setVisibility(View.VISIBLE);

            // get already used user or not
            SharedPreferences sharedPreferences = this.getContext().getSharedPreferences(
                    "CleanAndroid", android.content.Context.MODE_PRIVATE);
            // The preference defaults to true, so the red icon shows until the user first taps the
            // notification tile, which stores false.
            boolean isUseNotalert = sharedPreferences.getBoolean("never_used_notification_clean", true);
            if (isUseNotalert) {
                _notificationCleanImg.setImageResource(R.drawable.ic_slide_menu_notification_cleaner_red) ;
            } else {
                _notificationCleanImg.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);
            }
        } else {
            _cpuCoolerEntryLayout.setVisibility(View.VISIBLE);
            _notificationCleanEntryLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ToolbarStyler.apply(_root);
        int grey = getResources().getColor(R.color.space_gray);
        int blue = getResources().getColor(R.color.royal_blue);
        int green = getResources().getColor(R.color.sky_blue);
        int red = getResources().getColor(R.color.romantic_pink);
        int currentColor = ThemeStore.getThemeColor(getActivity());

        // If the theme colour matches none of the four colours, both ids stay 0, and
        // setBackgroundResource(0) removes the background instead of setting one.
        int bg = 0;
        int boostImgBg = 0;
        if (currentColor == grey) {
            bg = R.drawable.round_big_default;
            boostImgBg = R.drawable.round_boost_blue;
        } else if (currentColor == blue) {
            bg = R.drawable.round_big_royal_blue;
            boostImgBg = R.drawable.round_boost_green;
        } else if (currentColor == green) {
            bg = R.drawable.round_big_sky_blue;
            boostImgBg = R.drawable.round_boost_green;
        } else if (currentColor == red) {
            bg = R.drawable.round_big_pink;
            boostImgBg = R.drawable.round_boost_blue;
        }
        mMainMemoryLayout.setBackgroundResource(bg);
        _boostImg.setBackgroundResource(boostImgBg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before showTemperature is called, since that method posts its
        // work through _handler.
        _handler = new Handler();
        mWhiteTxtColor = ContextCompat.getColor(getActivity(), R.color.white);
        mGreenTxtColor = ContextCompat.getColor(getActivity(), R.color.theme_color_accent);
        mMainBgRed = ContextCompat.getColor(getActivity(), R.color.main_bg_red);
        mMainBgYellow = ContextCompat.getColor(getActivity(), R.color.main_bg_yellow);
        // Not forced, so a reminder appears only if the throttle and heat checks in
        // showTemperature pass.
        showTemperature(false);
        // Registering here lets StorageChangedEvent, CpuCooledEvent, LongValue and
        // JunkCleanedEvent reach the onEventMainThread methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        loadStorageInfo();
        EventTracker.logEvent(getActivity(), "homepage", "null");
    }

    /**
     * Reads the temperature asynchronously through TemperatureReader. If the reminder condition
     * holds, the cooler icon is swapped for a highlighted temperature text and the 2-second
     * refresh loop starts. Otherwise, if the junk reminder is enabled and the stored scanned junk
     * size is large enough, a junk reminder is shown after 2 seconds. With force true (the refresh
     * loop), any non-null result redraws the reminder.
     */
    private void showTemperature(final boolean force) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                TemperatureReader.fetchTemperature(getActivity(), new TemperatureReader.TemperatureListener() {
                    @Override
                    public void onTemperature(TemperatureReader.TemperatureResult result) {
                        boolean showReminder;
                        // Unforced check, for example: a reminder stored 90 seconds ago fails the
                        // 120000 ms gap even at 60 °C; one stored 3 minutes ago passes only if the
                        // reading is at least 55 °C. A null activity or a null result also fails.
                        if (!force) {
                            // remind at most every two minutes and only when the device is hot
                            Context activity = getActivity();
                            showReminder = activity != null
                                    && System.currentTimeMillis() - activity
                                            .getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE)
                                            .getLong("last_show_tempature_reminder", 0L) > 120000L
                                    && result != null && result.celsius >= 55;
                        } else {
                            showReminder = result != null;
                        }
                        if (showReminder) {
                            // show the temperature reminder
                            _cpuCoolerImg.setVisibility(View.GONE);
                            _temperatureNotice.setVisibility(View.VISIBLE);
                            int celsius = result.celsius;
                            int temperatureUnit = FormatUtils.getTemperatureUnit(getActivity());
                            String temp = celsius + "℃";
                            // degree starts as the Celsius value and is replaced only when the
                            // unit setting is 1. It is truncated to int both for the highlighted
                            // part and for the full text, so the two strings match.
                            float degree = celsius;
                            if(temperatureUnit==1){
                                degree=FormatUtils.celsiusToFahrenheit(celsius);
                                temp = (int)degree + "℉";
                            }
                            FormatUtils.setHighlightedText(getActivity(), _temperatureNotice, 1.6f, (int)degree+"", temp, R.color.home_notice_txt);

                            reminderShown = true;
                            // Only the unforced path stores the reminder time, so the 2-second
                            // refresh loop does not keep moving the two-minute throttle forward.
                            if (!force) {
                                Context activity = getActivity();
                                long currentTimeMillis = System.currentTimeMillis();
                                if (activity != null) {
                                    activity.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).edit()
                                            .putLong("last_show_tempature_reminder", currentTimeMillis).commit();
                                }
                            }
                            // Starts the refresh loop through temperatureRefreshTask.
                            _handler.postDelayed(temperatureRefreshTask, 2000);
                        } else if (FormatUtils.isJunkReminderEnabled(getActivity())) {
                            final long junkSize = FormatUtils.getScannedJunkSize(getActivity());
                            // 1024 * 1024 * 100 is 104857600 bytes, the same 100 MB floor that
                            // showJunkReminder applies again.
                            if (junkSize >= 1024 * 1024 * 100) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showJunkReminder(junkSize);
                                    }
                                }, 2000);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays a 300 ms pulse when the finger goes down and a 350 ms bounce on release or cancel.
     * Returning false leaves the event unconsumed, so the view's click listener still fires.
     */
    private void attachTouchFeedback(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v,
                                         MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        YoYo.AnimationComposer composer = YoYo.with(new PulseAnimation());
                        composer.duration(300L);
                        composer.playOn(view);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        YoYo.AnimationComposer composer = YoYo.with(new BounceAnimation());
                        composer.duration(350L);
                        composer.playOn(view);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // _handler is null if the view was destroyed before onActivityCreated ran.
        if (_handler != null) {
            // Stops the temperature refresh loop so it does not keep running after the fragment is
            // destroyed.
            _handler.removeCallbacks(temperatureRefreshTask);
        }
        // Matches the register call in onActivityCreated; without it the bus would keep a
        // reference to this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_ram_storage_info: {
                startActivity(new Intent(getActivity(), HorseBt.class).putExtra(
                        "view_id", 1));
                getActivity();
                EventTracker.logEvent(getActivity(), "homepage", "boost");
            }
            break;
            case R.id.storage_group:
                // The 350 ms delay equals the release bounce in attachTouchFeedback, so the
                // animation finishes before the new screen opens. The activity is checked again
                // because the fragment may be detached by the time the delay ends.
                _boostImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            startActivity(new Intent(getActivity(), HorseJC.class));
                            EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                        }
                    }
                }, 350);
                break;
            case R.id.ram_group:
                // Same 350 ms delay and detach check as the storage tile, opening HorseBt with
                // view_id 10, the same extra the boost tile uses.
                _boostImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            startActivity(new Intent(getActivity(), HorseBt.class)
                                    .putExtra("view_id", 10));
                            EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                        }
                    }
                }, 350);
                break;
            case R.id.img_boost:
                // A tap while the animations run is ignored entirely, so no second set of tasks or
                // ad load starts.
                if (boostRunning) {
                    return;
                }
                boostRunning = true;
                // 7200 degrees is 20 full turns, played from 350 ms to 4950 ms after the tap with
                // acceleration at both ends.
                ObjectAnimator mBoostRotateAni = ObjectAnimator.ofFloat(_boostRotateImg, "rotation", new float[]{
                        0.0F, 7200.0F});
                mBoostRotateAni.setStartDelay(350);
                mBoostRotateAni.setDuration(4600);
                mBoostRotateAni.setInterpolator(new AccelerateDecelerateInterpolator());
                mBoostRotateAni.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // When rotation starts, the spinner is made visible and fades from 0.2 to
                        // 1.0 opacity over 600 ms.
                        ObjectAnimator.ofFloat(_boostRotateImg, "alpha", new float[]{0.2F, 1.0F})
                                .setDuration(600)
                                .start();
                        _boostRotateImg.setVisibility(View.VISIBLE);
                    }
                });
                mBoostRotateAni.start();
                final ObjectAnimator boostRotateFadeoutAni = ObjectAnimator.ofFloat(_boostRotateImg, "alpha", new float[]{1.0F, 0.0F})
                        .setDuration(600);
                // The fade-out runs from 4400 ms to 5000 ms, so it ends 50 ms after the rotation.
                // Its end callback hides the spinner, clears boostRunning and opens HorseBtF 200
                // ms later, at about 5200 ms.
                boostRotateFadeoutAni.setStartDelay(4400);
                boostRotateFadeoutAni.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        _boostRotateImg.setVisibility(View.GONE);
                        boostRunning = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                // Reads releasedBytes as it stands at this moment; shouldBoost
                                // false leaves it at 0.
                                long totalMemoryFreedBytes = releasedBytes;
                                if (activity != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, HorseBtF.class);
                                    intent.putExtra("TOTAL_BOOSTED_MEMORY", totalMemoryFreedBytes);
                                    intent.putExtra("PAGE_FROM", "PAGE_HOME");
                                    activity.startActivity(intent);
                                }

                                // update last boost time
                                FormatUtils.setLastBoostTime(getActivity(), System.currentTimeMillis());

                                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                            }
                        }, 200);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });

                boostRotateFadeoutAni.start();
                // BoostTask is only started when FormatUtils.shouldBoost allows it. Otherwise the
                // boosted amount passed on is 0.
                if (FormatUtils.shouldBoost(getActivity())) {
                    new BoostTask().execute();
                } else {
                    releasedBytes = 0;
                }
                // An ad is preloaded only when the user is neither premium nor ad-free.
                if (!FormatUtils.isPremium(getActivity()) && !FormatUtils.isAdFree(getActivity())) {
                    new AdLoader(getActivity(), 1).load();
                }
                // Any earlier CleanJunkTask is asked to cancel before a new one is started, and
                // the field always holds the latest task.
                if (cleanJunkTask != null) {
                    cleanJunkTask.cancel(true);
                }
                cleanJunkTask = new CleanJunkTask();
                cleanJunkTask.execute();
                break;
            case R.id.clean_entry_layout:
                // The host's stopCleanerService is called only when the activity is a Lion; the
                // cleaner screen opens either way.
                if (getActivity() instanceof Lion) {
                    ((Lion) getActivity()).stopCleanerService();
                }
                startActivity(new Intent(getActivity(), HorseJC.class));
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                break;
            case R.id.boost_entry_layout:
                startActivity(new Intent(getActivity(), HorseBt.class).putExtra("view_id", 10));
                EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_complete_registration"));
                break;
            case R.id.app_manager_entry_layout:
                // Returns early because the branches below call getActivity() several times and
                // need an attached fragment.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // With a lock configured, CarrotPt is started in compare mode with the stored
                // pattern and this package's name. Otherwise BearSMg opens directly with
                // PAGE_TARGET 2.
                if (FormatUtils.isLockConfigured(getActivity())) {
                    Intent intent = new Intent(CarrotPt.ACTION_COMPARE_PATTERN, null, getActivity(), CarrotPt.class);
                    intent.putExtra(CarrotPt.EXTRA_PATTERN, haibison.android.lockpattern.utils.AlpSettings.Security.getPattern(getActivity()));
                    intent.putExtra("SHOW_ACTIONBAR", true);
                    intent.putExtra(CarrotPt.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BearSMg.class);
                    intent.putExtra("PAGE_TARGET", 2);
                    startActivity(intent);
                }
                break;
            case R.id.cpu_cooler_entry_layout: {
                Intent intent = new Intent(getActivity(), HorseCC.class);
                intent.putExtra("target", "cooler");
                intent.putExtra("src", "home_cooler");
                startActivity(intent);
                break;
            }
            case R.id.notification_clean_entry_layout: {
                // set flag that user already tap this button
                this
                        .getContext()
                        .getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("never_used_notification_clean", false)
                        .apply();
                // The icon is reset at once so the red marker disappears without recreating the
                // view; apply writes the flag asynchronously.
                _notificationCleanImg.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);

                // open the cleaner when it can be used, otherwise the guide screen
                if (NotificationUtils.isQuietNotifications(getActivity()) && NotificationUtils.isNotificationListenerEnabled(getActivity()))
                    startActivity(new Intent(getActivity(), Tiger.class));
                else startActivity(new Intent(getActivity(), TigerGd.class));
                break;
            }
        }
    }

    /**
     * Any storage change reruns MemoryStorageLoadTask, which redraws both usage circles.
     */
    public void onEventMainThread(StorageChangedEvent event) {
        if (event != null) {
            loadStorageInfo();
        }
    }

    /**
     * Acts only while the temperature reminder is showing: it restores the cooler icon, stops the
     * refresh loop and clears reminderShown so junk reminders can appear again.
     */
    public void onEventMainThread(CpuCooledEvent event) {
        if (event != null && reminderShown) {
            _cpuCoolerImg.setVisibility(View.VISIBLE);
            _temperatureNotice.setVisibility(View.GONE);
            _handler.removeCallbacks(temperatureRefreshTask);
            reminderShown = false;
        }
    }

    /**
     * A nonzero junk size from the bus is shown only when the junk reminder is enabled and no
     * temperature reminder is showing; showJunkReminder still ignores sizes under 100 MB.
     */
    public void onEventMainThread(LongValue event) {
        if (event != null && event.value != 0 && FormatUtils.isJunkReminderEnabled(getActivity())) {
            if (!reminderShown) {
                long junkSize = event.value;
                if (junkSize != 0) {
                    showJunkReminder(junkSize);
                }
            }
        }
    }

    /**
     * The clean icon is restored only if the junk notice is currently visible, so repeated events
     * change nothing.
     */
    public void onEventMainThread(JunkCleanedEvent event) {
        if (event != null) {
            if (_junkNotice.getVisibility() == View.VISIBLE) {
                _cleanImg.setVisibility(View.VISIBLE);
                _junkNotice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows sizes of 100 MB or more in the junk notice with a counting animation and stores the
     * time in last_junk_file_reminder_time. Above 1 GB (1073741824 bytes, which still fits in an
     * int) it counts 0 to 1024 MB over 4 seconds, then runs a second count in altMode. Smaller
     * sizes count straight to the size in MB, for example 250 MB counts from 0 to 250 over 3
     * seconds.
     */
    private void showJunkReminder(final long junkSize) {
        if (junkSize >= 100 * 1024 * 1024) {
            _cleanImg.setVisibility(View.GONE);
            _junkNotice.setVisibility(View.VISIBLE);
            if (junkSize > 1024 * 1024 * 1024) {
                animateJunkCount(0, 1024, 4000, defaultMode, new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {


                        _junkNotice.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {


                        // Example: 1.5 GB is 1536 MB. 1536 MB / 10 MB gives 153 after integer
                        // division, shown as 1530 MB.
                        int junkSizeText = (int) (junkSize / (1024 * 1024 * 10));
                        // The second phase starts at 100 because, in 10 MB steps, 100 is 1000 MB,
                        // close to where the first count stopped.
                        animateJunkCount(100, junkSizeText, 2000, altMode, null);
                    }
                });
            } else {
                int junkSizeText = (int) (junkSize / (1024 * 1024));
                animateJunkCount(0, junkSizeText, 3000, defaultMode, null);
            }
            Context activity = getActivity();
            long currentTimeMillis = System.currentTimeMillis();
            if (activity != null) {
                // commit writes synchronously on the calling thread, unlike the apply used for the
                // notification flag.
                activity.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).edit().putLong("last_junk_file_reminder_time", currentTimeMillis).commit();
            }
        }
    }

    /**
     * Animates an Integer from fromValue to toValue and rewrites the junk notice on every frame.
     * The mode chooses the text: altMode scales the value to bytes and formats it with
     * FormatUtils.splitSize; defaultMode shows raw MB and changes colour at 300. Any exception in
     * a frame is caught, and only that frame's text update is lost.
     */
    private void animateJunkCount(int fromValue, int toValue, long duration, final int mode, com.nineoldandroids.animation.Animator.AnimatorListener listener) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(new Object[] { fromValue, toValue });
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    int color = R.color.progress_score_low;
                    if (mode == altMode) {
                        // the animated value counts in steps of 10 MB
                        long animateVal = (Integer) animator.getAnimatedValue() * 10 * 1024 * 1024L;
                        String strSize[] = FormatUtils.splitSize(animateVal);
                        color = R.color.progress_score_low;
                        FormatUtils.setHighlightedText(getActivity(), _junkNotice, 1.6f, strSize[0], strSize[0]+strSize[1], color);
                    } else {
                        int animateVal = (Integer) animator.getAnimatedValue();
                        // Values below 300 use the grey notice colour and 300 or above the
                        // low-score colour. For example, 299 shows grey and 300 switches, with the
                        // same choice applied to the whole text colour on the next line.
                        color = animateVal < 300 ? R.color.home_notice_txt_gray : R.color.progress_score_low;
                        FormatUtils.setHighlightedText(getActivity(), _junkNotice, 1.6f, String.valueOf(animateVal), animateVal + "MB", color);
                        int textCleancolor = animateVal < 300 ? getResources().getColor(R.color.home_notice_txt_gray) : getResources().getColor(R.color.progress_score_low);
                        _junkNotice.setTextColor(textCleancolor);
                    }
                } catch (Exception ex){

                }
            }
        });
        if (listener!=null) animator.addListener(listener);
        animator.start();
    }

    private void loadStorageInfo() {
        new MemoryStorageLoadTask().execute();
    }

    /**
     * Counts the percent text from 0 to targetPercent over 600 ms. It starts after 800 ms when
     * delay is true, otherwise at once, alongside the circle's own 600 ms animation.
     */
    private void animatePercent(final TextView percentView, int targetPercent, boolean delay) {
        ValueAnimator percentAni = new ValueAnimator();
        percentAni.setObjectValues(new Object[]{0,targetPercent});
        percentAni.setDuration(600L);
        percentAni.setInterpolator(new AccelerateDecelerateInterpolator());
        percentAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation){
                percentView.setText((Integer) animation.getAnimatedValue()+"%");
            }
        });
        percentAni.setStartDelay(delay?800L:0L);
        percentAni.start();
    }

    /**
     * Runs MemoryManager.killBackgroundServices off the main thread; nothing is done with the
     * result.
     */
    private final class CleanJunkTask extends OmAsyncTask<Object, Integer, Object> {
        @Override
        protected final Object doInBackground(Object[] params) {
            return killBackgroundServices();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private Void killBackgroundServices() {
            MemoryManager.killBackgroundServices(getActivity());
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }

    /**
     * Reads external-storage and RAM figures in the background, then draws them on the main
     * thread. onPostExecute checks isAdded because the fragment may have been detached while the
     * task ran.
     */
    final class MemoryStorageLoadTask extends OmAsyncTask {

        private boolean animate = false;
        private StorageUtils.StorageStats storageStats;
        private long usedMemory;
        private long totalMemory;

        @Override
        protected final Object doInBackground(Object[] params) {
            storageStats = StorageUtils.getStorageStats(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            getActivity();
            totalMemory = MemoryManager.getTotalMemory();
            // Used memory is derived as total minus what MemoryManager reports as available.
            usedMemory = totalMemory - MemoryManager.getAvailableMemory(getActivity());
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (isAdded()) {
                // Inflate Storage Used
                if (storageStats != null && storageStats.total > 0L && storageStats.used > 0L) {
                    long usedStorage = storageStats.used;
                    long totalStorage = storageStats.total;
                    // Multiplying by 100L before dividing keeps the integer percent from
                    // collapsing to 0. For example, 24 GB used of 32 GB gives 100 * 24 / 32 = 75,
                    // while 24 / 32 alone would be 0.
                    int storageUsedRange = (int) (100L * usedStorage / totalStorage);
                    mMainStorageDetail.setText(FormatUtils.formatSize(usedStorage) + "/" + FormatUtils.formatSize(totalStorage));
                    mMainStorageProgress.setValueAnimated(0f, storageUsedRange, 600L);
                    animatePercent(mMainStoragePercent, storageUsedRange, animate);
                }
                // Inflate Memory Used
                if (totalMemory > 0L && usedMemory > 0L) {
                    // Same rule as storage: 1.5 GB used of 3 GB gives 100 * 1.5 / 3 = 50,
                    // truncated toward zero for uneven values.
                    int memoryUsedRange = (int) (100L * usedMemory / totalMemory);
                    mMainMemoryDetail.setText(FormatUtils.formatSize(usedMemory) + "/" + FormatUtils.formatSize(totalMemory));
                    mMainMemoryProgress.setValueAnimated(0f, memoryUsedRange, 600L);
                    animatePercent(mMainMemoryPercent, memoryUsedRange, animate);
                }
            }
        }

    }

    /**
     * Fills releasedBytes in the background for the boost screen opened after the fade-out
     * animation ends.
     */
    final class BoostTask extends OmAsyncTask {
        private BoostTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // During the call, the callback adds each freed amount to releasedBytes; the value
            // returned by getTotalAppMemory is then assigned to the field.
            releasedBytes = MemoryManager.getTotalAppMemory(
                    getActivity(), new MemoryManager.MemoryCallback() {
                        @Override
                        public void onMemoryFreed(long memory) {
                            releasedBytes += memory;
                        }
                    });
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread after the background work and copies the map's current size
            // into appCount.
            appCount = apps.size();
        }
    }
}
