/*
 * Plays a launch animation, counts up the freed amount, then shows one result: a cached native ad
 * in one of seven layouts, the charge-lock promo, or a summary with shortcut rows. onCreate reads
 * the calling page, picks a layout from the ad config for that page's slot and starts the launch
 * set. RocketAnimationListener then starts the floats and showCleanedSummary, whose end posts
 * DelayedStartRunnable. That runnable calls showAdOrFallback, then showChargeGuide if nothing was
 * shown. Each path ends in showState, and onDestroy releases the ad and posts the page's refresh
 * event.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.AnalyticsTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.QuartOutInterpolator;
import com.quameza.clean.memory.security.speed.device.UpdateDialogHelper;
import com.quameza.clean.memory.security.speed.event.CpuCooledEvent;
import com.quameza.clean.memory.security.speed.event.StorageChangedEvent;
import com.quameza.clean.memory.security.speed.device.OverlayPermissionUtil;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.cache.AdCache;
import com.fw.basemodules.ad.cache.AdEntry;
import com.fw.basemodules.ad.cache.NativeAdEntry;
import com.fw.basemodules.ad.config.AdConfigGroup;
import com.fw.basemodules.ad.config.AdConfigManager;
import com.fw.basemodules.ad.config.AdPlacement;
import com.fw.basemodules.ad.config.AdScene;
import com.fw.basemodules.ad.config.AdTypeHelper;
import com.fw.basemodules.ad.report.AdReporter;
import com.fw.basemodules.ad.strategy.StrategyManager;
import com.fw.basemodules.ad.view.AdFullScreenStyle;
import com.fw.basemodules.ad.view.AdFullScreenStyle2;
import com.fw.basemodules.ad.view.AdFullScreenStyle3;
import com.fw.basemodules.ad.view.AdFullScreenStyle4;
import com.fw.basemodules.ad.view.AdFullScreenStyle5;
import com.fw.basemodules.ad.view.AdFullScreenStyle6;
import com.fw.basemodules.ad.view.AdFullScreenStyle7;
import com.fw.basemodules.ad.view.Style1ReportListener;
import com.fw.basemodules.ad.view.Style1ShowRunnable;
import com.fw.basemodules.ad.view.Style2ImageListener;
import com.fw.basemodules.ad.view.Style2ReportListener;
import com.fw.basemodules.ad.view.Style2ShowRunnable;
import com.fw.basemodules.ad.view.Style3ImageListener;
import com.fw.basemodules.ad.view.Style3ReportListener;
import com.fw.basemodules.ad.view.Style3ShowRunnable;
import com.fw.basemodules.ad.view.Style4ImageListener;
import com.fw.basemodules.ad.view.Style4ReportListener;
import com.fw.basemodules.ad.view.Style4ShowRunnable;
import com.fw.basemodules.ad.view.Style5ImageListener;
import com.fw.basemodules.ad.view.Style5ReportListener;
import com.fw.basemodules.ad.view.Style5ShowRunnable;
import com.fw.basemodules.ad.view.Style6ImageListener;
import com.fw.basemodules.ad.view.Style6ReportListener;
import com.fw.basemodules.ad.view.Style6ShowRunnable;
import com.fw.basemodules.ad.view.Style7ImageListener;
import com.fw.basemodules.ad.view.Style7ReportListener;
import com.fw.basemodules.ad.view.Style7ShowRunnable;
import com.fw.basemodules.data.model.strategy.LockScreenGuideStrategy;
import com.fw.basemodules.utils.AdSettings;
import com.fw.basemodules.utils.LockScreenPrefs;
import com.fw.basemodules.view.RobotoTextView;
import com.fw.basemodules.view.ShimmerFrameLayout;
import com.fw.ls.timely.util.ScreenUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Completion screen shown after a boost, junk clean, CPU cooler or notification clean run. It
 * reads TOTAL_BOOSTED_MEMORY, PAGE_FROM and IS_DIRECT_FINISH from the intent. PAGE_FROM must be
 * set, because onCreate and onDestroy call methods on it with no null check. The screen shows a
 * launch animation, followed by either a full-screen native ad or a list of feature shortcuts.
 */
public class HorseBtF extends BaseActivity {
    /**
     * For PAGE_NOTIFICATION_CLEAN this is the number of notifications cleared; for the other pages
     * it is the amount freed, which showState splits into a value and a unit. Zero or less
     * switches every screen to its "nothing to report" wording.
     */
    long totalBoosted;
    /**
     * Ad slot for the calling page: 10 for boost, 1 for home, 5 for cooler, 9 for clean and 17 for
     * notification clean. Any other page keeps the default 0. The same number selects the ad
     * config, the cached ad and the entries destroyed in onDestroy.
     */
    private int adPosition;
    /**
     * Scene id of the first scene in the cached ad's placement; stays empty when the placement
     * lists none. Passed with every ad report.
     */
    private String adScene = "";
    /**
     * Some checks use equals and others equalsIgnoreCase. A name such as "page_clean", which
     * differs only in case, gets ad slot 0, the phone_boost title and no clean-only entries, but
     * it still gets the broom icon and the cleaned summary, which are picked without regard to
     * case.
     */
    String pageFrom;
    boolean isDirectFinish = false;
    /**
     * Set by showState before any branch runs, so it becomes true as soon as any state is
     * requested, even one that shows nothing.
     */
    boolean resultShown = false;
    /** Whether the maker's charge-lock guide may replace the ad; decided once in onCreate. */
    boolean guideAvailable;

    /**
     * At most one of these seven fields is set, in onCreate, and which one depends on the chosen
     * content layout; the rest stay null. showState and showAdOrFallback test them in order and
     * act on the first one that is non-null.
     */
    private AdFullScreenStyle adStyle1;
    /**
     * Each of these casts fails at runtime if the view with id ad_layout is not of the style class
     * that goes with the chosen layout.
     */
    private AdFullScreenStyle2 adStyle2;
    private AdFullScreenStyle3 adStyle3;
    private AdFullScreenStyle4 adStyle4;
    private AdFullScreenStyle5 adStyle5;
    private AdFullScreenStyle6 adStyle6;
    private AdFullScreenStyle7 adStyle7;

    /**
     * The layout resource chosen in onCreate. The style fields are set by comparing against it.
     */
    private int layoutRes;
    private ImageView adFlagImage;
    /**
     * Holds the rocket, the stars and the count. showState hides it whatever the state.
     */
    private View boostCompleteLayout;
    /**
     * These launch views are animated by onCreate, by the spin and float methods and by
     * showCleanedSummary. showState clears their view animations.
     */
    View rocketTail;
    ImageView rocketImage;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    View cleanedSizeInfo;
    TextView cleanedSize;
    TextView cleanedInfoSummary;

    /**
     * Offsets in pixels: the rocket and tail start rocketTranslation below rest, and the stars
     * start starTranslation above it.
     */
    private int rocketTranslation;
    /**
     * Read by createStarAnimator for every star.
     */
    private int starTranslation;

    /**
     * Gets its adapter only after the summary has faded in, from CompleteFadeInListener.
     */
    ListView cleanCompleteList;
    private LinearLayout headerContainer;
    private LinearLayout completeLayout;
    private TextView fileSizeText;
    private TextView completeTip;
    private Toolbar toolbar;

    EntryAdapter entryAdapter;
    /**
     * Built by showState(0) just before the fade. EntryAdapter reads this field directly every
     * time, so it must be set before that adapter is attached.
     */
    List guideEntries;
    /**
     * The ad being shown. It is non-null from showAdOrFallback on and is unregistered in
     * onDestroy.
     */
    NativeAd nativeAd;
    private AdEntry adEntry;
    /**
     * Set in showAdOrFallback, before the entry is checked, so onDestroy can destroy this slot's
     * entries even when no ad was found.
     */
    private AdCache adCache;
    /**
     * Used by EntryAdapter to inflate its rows.
     */
    LayoutInflater inflater;

    /**
     * Chosen by showCleanedSummary and applied only when totalBoosted is positive.
     */
    int summaryRes;

    /**
     * Posts with zero delay, so the runnable runs on a later pass of the looper after the caller
     * returns, not inline. The no-argument Handler binds to the calling thread's looper, so this
     * must be called on a looper thread.
     */
    void postDelayedStart() {
        // DelayedStartRunnable returns early if the activity is already finishing by the time the
        // post runs.
        new Handler().postDelayed(new DelayedStartRunnable(this), 0L);
    }

    /**
     * Chooses the summary text by page: CLEAN gets cleaned, COOLER gets cpu_cooler_waiting_tips,
     * and every other page gets released. Comparisons here ignore case.
     */
    void showCleanedSummary() {
        this.summaryRes = R.string.released;
        // The first assignment already gives released to boost and home, so the else branch only
        // sets it again. For example, PAGE_NOTIFICATION_CLEAN matches none of the tests and keeps
        // released.
        if(!this.pageFrom.equalsIgnoreCase("PAGE_BOOST") && !this.pageFrom.equalsIgnoreCase("PAGE_HOME")) {
            if(this.pageFrom.equalsIgnoreCase("PAGE_CLEAN")) {
                this.summaryRes = R.string.cleaned;
            }
            else if(this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
                this.summaryRes = R.string.cpu_cooler_waiting_tips;
            }
        }
        else {
            this.summaryRes = R.string.released;
        }

        AnimatorSet summarySet = new AnimatorSet();
        // Fades the size-and-summary block in from transparent over 600 ms.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.cleanedSizeInfo, "alpha", new float[]{0.0F, 1.0F});
        fadeIn.setDuration(600L);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        // With nothing freed, the summary keeps the layout's own text and only the fade plays.
        if(this.totalBoosted > 0L) {
            this.cleanedInfoSummary.setText(this.summaryRes);
            // Counts from 0 to 100 while the summary fades in.
            ValueAnimator counter = new ValueAnimator();
            // CountUpListener reads each animated value as an Integer percent from 0 to 100.
            counter.setObjectValues(new Object[]{Integer.valueOf(0), Integer.valueOf(100)});
            // The count runs for 1500 ms, longer than the 600 ms fade, so the set ends when the
            // count ends.
            counter.setDuration(1500L);
            counter.addUpdateListener(new CountUpListener(this));
            // With the counter in the set, the result choice waits for the full 1500 ms count.
            summarySet.playTogether(fadeIn, counter);
        }
        else {
            summarySet.playTogether(new Animator[]{fadeIn});
        }

        // Posts the result choice only after every part of the set has ended.
        summarySet.addListener(new SummaryAnimationListener(this));
        summarySet.start();
    }

    /**
     * star1 spins one way and star2 and star3 the other; each repeats until showState clears it.
     */
    void startStarRotation() {
        this.startSpin(this.star1, R.anim.snow_rotate_anim);
        // star2 and star3 share the reverse animation, so they turn together against star1, just
        // as they did in the launch set.
        this.startSpin(this.star2, R.anim.snow_rotate_reverse_anim);
        this.startSpin(this.star3, R.anim.snow_rotate_reverse_anim);
    }

    /**
     * Rocket and tail get identical values, so the tail stays attached as both rise 50 pixels.
     */
    void startRocketFloat() {
        // Both views start from translation 0, where the launch set left them.
        AnimatorSet floatSet = new AnimatorSet();
        floatSet.playTogether(ObjectAnimator.ofFloat(this.rocketImage, "translationY", new float[]{0.0F, -50.0F}),
                ObjectAnimator.ofFloat(this.rocketTail, "translationY", new float[]{0.0F, -50.0F}));
        // Four seconds with a linear interpolator, so the rise keeps one speed. No repeat is set,
        // so it plays once.
        floatSet.setDuration(4000L);
        floatSet.addListener(new RocketFloatListener(this));
        floatSet.setInterpolator(new LinearInterpolator());
        floatSet.start();
    }

    /**
     * Always returns true after setting the flag.
     */
    boolean markDirectFinish() {
        this.isDirectFinish = true;
        return true;
    }

    /**
     * State 2: the charge lock guide in place of an ad.
     */
    void showChargeGuide() {
        this.showState(2);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 and 0 turns off the enter transition.
        overridePendingTransition(0, 0);
        Intent intent = this.getIntent();
        // PAGE_FROM is required: every branch after this block calls methods on pageFrom.
        if(intent != null) {
            // TOTAL_BOOSTED_MEMORY defaults to 0, which sends every later choice down its
            // nothing-freed path.
            this.totalBoosted = intent.getLongExtra("TOTAL_BOOSTED_MEMORY", 0);
            this.pageFrom = intent.getStringExtra("PAGE_FROM");
            // These are exact, case-sensitive matches; a page name that is not listed leaves
            // adPosition at 0.
            if(this.pageFrom != null && this.pageFrom.equals("PAGE_BOOST")) {
                this.adPosition = 10;
            }
            else if(this.pageFrom != null && this.pageFrom.equals("PAGE_HOME")) {
                this.adPosition = 1;
            }
            else if(this.pageFrom != null && this.pageFrom.equals("PAGE_COOLER")) {
                this.adPosition = 5;
            }
            else if(this.pageFrom != null && this.pageFrom.equals("PAGE_CLEAN")) {
                this.adPosition = 9;
            }
            else {
                if(this.pageFrom != null && this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
                    this.adPosition = 17;
                }
            }

            // getIntent() returns the same intent as the intent local above.
            this.isDirectFinish = this.getIntent().getBooleanExtra("IS_DIRECT_FINISH", false);
        }

        // Default layout, style 1. It stays when the user is ad free, when the lock screen guide
        // is enabled, or when the ad config has no usable first placement or an unknown
        // layoutType.
        this.layoutRes = R.layout.activity_boost_finish_new;
        // Ad-free users get guideAvailable false, so the ad-config lookup below still runs for
        // them.
        if(!AdSettings.isAdFree(this)) {
            StrategyManager strategyManager = StrategyManager.getInstance(this);
            // A null strategy counts as disabled.
            LockScreenGuideStrategy strategy = (LockScreenGuideStrategy) strategyManager.getStrategy(LockScreenGuideStrategy.class);
            // Decided once here. DelayedStartRunnable reads it to choose between the summary
            // fallback and the charge guide.
            guideAvailable = strategy != null && strategyManager.isEnabled(strategy, null);
        }
        else {
            guideAvailable = false;
        }

        // When the lock screen guide can show, the default layout is kept because showLockScreenAd
        // fills only the style 1 view, which only that layout provides.
        if(!guideAvailable) {
            // Pick the finish layout matching the configured full-screen ad style.
            AdConfigGroup config = AdConfigManager.getAdConfig(this, this.adPosition, null);
            // Only the first placement decides the layout. layoutType 1 to 7 pick
            // activity_boost_finish_new through activity_boost_finish_new7.
            if((config != null) && (config.placements != null) && (config.placements.size() > 0)) {
                // An unlisted page keeps adPosition 0, so the config of slot 0 decides its layout.
                AdPlacement placement = (AdPlacement) config.placements.get(0);
                if(placement != null) {
                    // Any other layoutType keeps the default resource set above.
                    switch(placement.layoutType) {
                        case 1: {
                            this.layoutRes = R.layout.activity_boost_finish_new;
                            break;
                        }
                        case 2: {
                            this.layoutRes = R.layout.activity_boost_finish_new2;
                            break;
                        }
                        case 3: {
                            this.layoutRes = R.layout.activity_boost_finish_new3;
                            break;
                        }
                        case 4: {
                            this.layoutRes = R.layout.activity_boost_finish_new4;
                            break;
                        }
                        case 5: {
                            this.layoutRes = R.layout.activity_boost_finish_new5;
                            break;
                        }
                        case 6: {
                            this.layoutRes = R.layout.activity_boost_finish_new6;
                            break;
                        }
                        case 7: {
                            this.layoutRes = R.layout.activity_boost_finish_new7;
                            break;
                        }
                    }
                }
            }
        }

        // The layout must be set before any findViewById below.
        this.setContentView(this.layoutRes);
        // Kept for EntryAdapter, which inflates rows through it.
        this.inflater = LayoutInflater.from(this);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        // The navigation icon goes on after setSupportActionBar, so it is shown on the action bar;
        // taps on it arrive as android.R.id.home.
        this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // Cooler, clean and notification clean have their own titles; boost, home and any other
        // page share phone_boost.
        if(this.pageFrom.equals("PAGE_COOLER")) {
            // The title is chosen with exact, case-sensitive matches, unlike the icon choice
            // below.
            this.setTitle(this.getString(R.string.cpu_cooler));
        }
        else {
            if(this.pageFrom.equals("PAGE_CLEAN")) {
                this.setTitle(this.getString(R.string.junk_clean));
            }
            else if(this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
                this.setTitle(R.string.notification_cleaner);
            }
            else {
                this.setTitle(this.getString(R.string.phone_boost));
            }
        }

        this.cleanCompleteList = (ListView) this.findViewById(R.id.clean_complete_lv);
        this.headerContainer = (LinearLayout) this.findViewById(R.id.header_container);
        this.completeLayout = (LinearLayout) this.findViewById(R.id.id_clean_complete_layout);
        this.fileSizeText = (TextView) this.findViewById(R.id.clean_files_size);
        this.completeTip = (TextView) this.findViewById(R.id.clean_complete_tip);
        g.a.i.a(this.cleanCompleteList).a(this.headerContainer).b().a();
        this.adFlagImage = (ImageView) this.findViewById(R.id.ad_flag_img);
        this.cleanCompleteList = (ListView) this.findViewById(R.id.clean_complete_lv);
        // ad_layout is cast to the style class that belongs to the chosen layout, so these
        // layoutRes comparisons must stay in step, one for one, with the layoutType switch above.
        if(layoutRes == R.layout.activity_boost_finish_new) {
            // When the layout has no view with id ad_layout, the field stays null and showState
            // has no style to fill.
            this.adStyle1 = (AdFullScreenStyle) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new2) {
            this.adStyle2 = (AdFullScreenStyle2) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new3) {
            this.adStyle3 = (AdFullScreenStyle3) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new4) {
            this.adStyle4 = (AdFullScreenStyle4) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new5) {
            this.adStyle5 = (AdFullScreenStyle5) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new6) {
            this.adStyle6 = (AdFullScreenStyle6) this.findViewById(R.id.ad_layout);
        } else if(layoutRes == R.layout.activity_boost_finish_new7) {
            this.adStyle7 = (AdFullScreenStyle7) this.findViewById(R.id.ad_layout);
        }

        // These ids must exist in all seven layouts, because showState calls clearAnimation and
        // setVisibility on them with no null check.
        this.boostCompleteLayout = this.findViewById(R.id.boost_complete_layout);
        this.rocketTail = this.findViewById(R.id.rocket_tail);
        this.rocketImage = (ImageView) this.findViewById(R.id.rocket);
        this.star1 = (ImageView) this.findViewById(R.id.star1);
        this.star2 = (ImageView) this.findViewById(R.id.star2);
        this.star3 = (ImageView) this.findViewById(R.id.star3);
        this.cleanedSizeInfo = this.findViewById(R.id.cleaned_size_info);
        this.cleanedSize = (TextView) this.findViewById(R.id.cleaned_size);
        this.cleanedInfoSummary = (TextView) this.findViewById(R.id.cleaned_info_summary);
        // Pixel sizes resolved once here; both the launch animation and createStarAnimator read
        // them.
        this.rocketTranslation = this.getResources().getDimensionPixelSize(R.dimen.rocket_translation);
        this.starTranslation = this.getResources().getDimensionPixelSize(R.dimen.star_translation);
        // Case-insensitive choice of the centre and star icons; notification clean and unlisted
        // pages keep the images from the layout.
        if(this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
            // The centre view shows the page's own icon; for the cooler it is a snowflake, not a
            // rocket.
            this.rocketImage.setImageResource(R.drawable.ic_complete_big_snowflake);
            this.star1.setImageResource(R.drawable.ic_complete_small_snowflake);
            this.star2.setImageResource(R.drawable.ic_complete_small_snowflake);
            this.star3.setImageResource(R.drawable.ic_complete_small_snowflake);
        }
        else if(this.pageFrom.equalsIgnoreCase("PAGE_CLEAN")) {
            this.rocketImage.setImageResource(R.drawable.ic_complete_broom);
            this.star1.setImageResource(R.drawable.ic_complete_star);
            this.star2.setImageResource(R.drawable.ic_complete_star);
            this.star3.setImageResource(R.drawable.ic_complete_star);
        }
        else if((this.pageFrom.equalsIgnoreCase("PAGE_BOOST")) || (this.pageFrom.equalsIgnoreCase("PAGE_HOME"))) {
            this.rocketImage.setImageResource(R.drawable.ic_complete_rocket);
            this.star1.setImageResource(R.drawable.ic_complete_star);
            this.star2.setImageResource(R.drawable.ic_complete_star);
            this.star3.setImageResource(R.drawable.ic_complete_star);
        }

        // Notification clean has no launch animation and goes straight to the ad, falling back to
        // the summary list when no ad is cached.
        if(this.pageFrom.equalsIgnoreCase("PAGE_NOTIFICATION_CLEAN")) {
            // true means the summary is shown when no ad is cached. guideAvailable is never read
            // on this path, so the charge promo never shows after a notification clean.
            this.showAdOrFallback(true);
        }
        else {
            // Rocket and tail rise from rocketTranslation pixels below their rest position while
            // alpha goes from 0 to 1. star1 turns forward, and star2 and star3 turn backward.
            AnimatorSet launchSet = new AnimatorSet();
            // The int offsets are widened to float for the property animators.
            ObjectAnimator rocketMove = ObjectAnimator.ofFloat(this.rocketImage, "translationY", new float[]{this.rocketTranslation, 0});
            ObjectAnimator tailMove = ObjectAnimator.ofFloat(this.rocketTail, "translationY", new float[]{this.rocketTranslation, 0});
            ObjectAnimator rocketFade = ObjectAnimator.ofFloat(this.rocketImage, "alpha", new float[]{0f, 1});
            ObjectAnimator tailFade = ObjectAnimator.ofFloat(this.rocketTail, "alpha", new float[]{0f, 1});
            AnimatorSet star1Set = this.createStarAnimator(this.star1, true);
            AnimatorSet star2Set = this.createStarAnimator(this.star2, false);
            AnimatorSet star3Set = this.createStarAnimator(this.star3, false);
            // The listener is added before start, so the end callback always reaches
            // RocketAnimationListener.
            launchSet.addListener(new RocketAnimationListener(this));
            launchSet.playTogether(rocketMove, rocketFade, tailMove, tailFade, star1Set, star2Set, star3Set);
            // setDuration on the set is applied to every child, so it replaces the 1000 ms that
            // each star set already has.
            launchSet.setDuration(1000);
            // The set's interpolator is also applied to its children, replacing the linear
            // interpolator of the star sets.
            launchSet.setInterpolator(new QuartOutInterpolator());
            launchSet.start();
        }

        // Only boost, home and clean runs that freed something are recorded; cooler and
        // notification clean runs are not. Each counts towards the rating prompt.
        if(this.totalBoosted > 0 && (this.pageFrom.equalsIgnoreCase("PAGE_CLEAN") || this.pageFrom.equalsIgnoreCase("PAGE_BOOST") || this.pageFrom.equalsIgnoreCase("PAGE_HOME"))) {
            // Called after the launch has started, so recording does not delay the animation.
            UpdateDialogHelper.recordCleanAndPromptRating(this, this.totalBoosted);
        }
    }

    /**
     * Clears the menu and returns true, so it shows with no items.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    /**
     * Finishes for this item id, then still hands the item to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the shortcut rows for the summary state. The list keeps the order of the checks
     * below, and its size feeds the height calculation in showState. It returns two to five
     * entries. For example, a clean run with notification access missing and the locker not set up
     * gives charge, notification, large files, boost and apps locker.
     */
    final List buildGuideEntries() {
        List entries = new ArrayList();
        // Starts true and is cleared below if either locker condition fails.
        boolean lockerReady = true;
        String pageClean = "PAGE_CLEAN";
        int sdkInt = Build.VERSION.SDK_INT;
        // The charge entry is the only highlighted one and is left out for ad-free users. It
        // shares type 0 with the junk clean entry.
        if(!AdSettings.isAdFree(this)) {
            // The GuideEntry constructor ignores its argument, so every field is set one by one
            // below.
            GuideEntry chargeEntry = new GuideEntry(this);
            chargeEntry.type = 0;
            chargeEntry.iconRes = R.drawable.ic_guide_charge;
            chargeEntry.title = this.getResources().getString(R.string.charge_function_entry_title);
            chargeEntry.summary = this.getResources().getString(R.string.charge_function_entry_summary);
            chargeEntry.buttonText = this.getResources().getString(R.string.enable);
            chargeEntry.highlighted = true;
            // getColor returns the resolved colour value, which EntryAdapter passes to
            // setBackgroundColor.
            chargeEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_battery_image_bg);
            // Every shortcut listener finishes this screen after starting its target.
            chargeEntry.listener = new ChargeClickListener(this);
            entries.add(chargeEntry);
        }

        // Offered only on clean runs on API 18 or later, and only while the listener or the access
        // setting is still off.
        if(this.pageFrom.equals(pageClean) && sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2 && (!NotificationUtils.isNotificationListenerEnabled(this) || !NotificationUtils.isQuietNotifications(this))) {
            // Type 8 is set but never read by EntryAdapter, which styles rows from the other
            // fields.
            GuideEntry notificationEntry = new GuideEntry(this);
            notificationEntry.type = 8;
            notificationEntry.iconRes = R.drawable.ic_guide_notification_cleaner;
            notificationEntry.title = this.getResources().getString(R.string.notification_cleaner);
            notificationEntry.summary = this.getResources().getString(R.string.junk_notifications_lagging_device);
            notificationEntry.buttonText = this.getResources().getString(R.string.clean_now_count_time);
            notificationEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            notificationEntry.listener = new NotificationClickListener(this);
            entries.add(notificationEntry);
        }

        // Clean runs always get the large-file entry, which comes right after the notification
        // entry when that entry is present.
        if(this.pageFrom.equals(pageClean)) {
            GuideEntry largeFileEntry = new GuideEntry(this);
            largeFileEntry.type = 4;
            largeFileEntry.iconRes = R.drawable.ic_guide_large_file;
            largeFileEntry.title = this.getResources().getString(R.string.large_files);
            largeFileEntry.summary = this.getResources().getString(R.string.large_file_function_entry_summary);
            largeFileEntry.buttonText = this.getResources().getString(R.string.clean);
            largeFileEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            largeFileEntry.listener = new LargeFileClickListener(this);
            entries.add(largeFileEntry);
        }

        // The ignore list appears only for boost and home, which never get the boost entry below.
        // For example, a boost run for a user who is not ad free, with the locker ready, gives
        // charge, ignore list and junk clean: three entries.
        if((this.pageFrom.equals("PAGE_BOOST")) || (this.pageFrom.equals("PAGE_HOME"))) {
            GuideEntry ignoreListEntry = new GuideEntry(this);
            ignoreListEntry.type = 2;
            ignoreListEntry.iconRes = R.drawable.ic_guide_ignore_list;
            ignoreListEntry.title = this.getResources().getString(R.string.ignore_list_function_entry_title);
            ignoreListEntry.summary = this.getResources().getString(R.string.ignore_list_function_entry_summary);
            ignoreListEntry.buttonText = this.getResources().getString(R.string.add);
            ignoreListEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            ignoreListEntry.listener = new IgnoreListClickListener(this);
            entries.add(ignoreListEntry);
        }

        // Junk clean is offered on every page except clean, and boost below on every page except
        // boost and home, so a page never links to itself.
        if(!this.pageFrom.equals(pageClean)) {
            // Notification clean, cooler and unlisted pages all get this entry.
            GuideEntry junkCleanEntry = new GuideEntry(this);
            junkCleanEntry.type = 0;
            junkCleanEntry.iconRes = R.drawable.ic_guide_junk_clean;
            junkCleanEntry.title = this.getResources().getString(R.string.clean_function_entry_title);
            junkCleanEntry.summary = this.getResources().getString(R.string.clean_function_entry_summary);
            junkCleanEntry.buttonText = this.getResources().getString(R.string.clean);
            junkCleanEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_clean_image_bg);
            junkCleanEntry.listener = new JunkCleanClickListener(this);
            entries.add(junkCleanEntry);
        }

        // Cooler, clean, notification clean and unlisted pages get this entry.
        if(!this.pageFrom.equals("PAGE_BOOST") && !this.pageFrom.equals("PAGE_HOME")) {
            GuideEntry boostEntry = new GuideEntry(this);
            boostEntry.type = 3;
            boostEntry.iconRes = R.drawable.ic_guide_booster;
            boostEntry.title = this.getResources().getString(R.string.boost_function_entry_title);
            boostEntry.summary = this.getResources().getString(R.string.boost_function_entry_summary);
            boostEntry.buttonText = this.getResources().getString(R.string.boost);
            boostEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_clean_image_bg);
            boostEntry.listener = new BoosterClickListener(this);
            entries.add(boostEntry);
        }

        // The apps locker entry stays until the initialized flag in the "CleanAndroid" preferences
        // is set and usage access is granted; if either is missing, the entry shows.
        SharedPreferences prefs = this.getSharedPreferences("CleanAndroid", 0);
        if((!prefs.getBoolean("apps_locker_initialized", false)) || !OverlayPermissionUtil.isGranted(this)) {
            lockerReady = false;
        }

        // For example, a cooler run by an ad-free user whose locker is not set up gives junk
        // clean, boost and apps locker: three entries.
        if(!lockerReady) {
            GuideEntry appsLockerEntry = new GuideEntry(this);
            appsLockerEntry.type = 6;
            appsLockerEntry.iconRes = R.drawable.ic_guide_apps_locker;
            appsLockerEntry.title = this.getResources().getString(R.string.apps_locker_function_entry_title);
            appsLockerEntry.summary = this.getResources().getString(R.string.apps_locker_function_entry_summary);
            appsLockerEntry.buttonText = this.getResources().getString(R.string.lock);
            appsLockerEntry.bgColor = this.getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            appsLockerEntry.listener = new AppsLockerClickListener(this);
            entries.add(appsLockerEntry);
        }

        // A new list on every call; showState replaces guideEntries with it.
        return entries;
    }

    /**
     * Repeat count -1 loops the animation without end. Nothing happens for a null view, a
     * non-positive resource id, or an animation that fails to load or start.
     */
    private void startSpin(View view, int anim) {
        if(view != null && anim > 0) {
            try {
                Animation animation = AnimationUtils.loadAnimation(this, anim);
                animation.setRepeatCount(Animation.INFINITE);
                // These are view animations, unlike the property animators, so the clearAnimation
                // calls in showState stop them.
                view.startAnimation(animation);
            }
            catch(Exception ignore) {
            }
        }
    }

    /**
     * One full turn, clockwise when rotateForward is true and counter-clockwise otherwise, while
     * moving from starTranslation pixels above the rest position down to it.
     */
    private AnimatorSet createStarAnimator(View view, boolean rotateForward) {
        AnimatorSet starSet = new AnimatorSet();
        // starTranslation is negated so the star starts above its rest position, because
        // translationY grows downwards.
        starSet.playTogether(ObjectAnimator.ofFloat(view, "rotation", new float[]{0f, (rotateForward ? 360f : -360f)}), ObjectAnimator.ofFloat(view, "translationY", new float[]{-this.starTranslation, 0}));
        starSet.setInterpolator(new LinearInterpolator());
        starSet.setDuration(1000);
        return starSet;
    }

    // state 1 shows the native ad, 0 the completion summary, 2 the charge lock guide.
    private void showState(int state) {
        // Stops every launch animation and hides the launch layout before any state is shown, so
        // nothing from the launch keeps playing over the result.
        this.boostCompleteLayout.setVisibility(View.GONE);
        this.rocketImage.clearAnimation();
        this.rocketTail.clearAnimation();
        this.star1.clearAnimation();
        this.star2.clearAnimation();
        this.star3.clearAnimation();
        this.cleanedSize.clearAnimation();
        // Set before any state branch runs, so even state 2 with no style 1 view counts as shown.
        this.resultShown = true;
        // Requires nativeAd to be non-null; showAdOrFallback only asks for state 1 after checking
        // it. Only the first non-null style is filled. Style 1 then falls through to the end of
        // the method, while the other styles return.
        if(state == 1) {
            // The colour resource used for the call-to-action text in every style.
            int adRes = R.color.white;
            if(this.adStyle1 != null) {

                // Local copies of the fields that the binding below reads.
                AdFullScreenStyle adStyle1 = this.adStyle1;
                NativeAd nativeAd = this.nativeAd;
                int posi = this.adPosition;
                String scene = this.adScene;
                // Binds the style's view fields from its own children before anything below uses
                // them. The report listener and the show runnable receive the same style object.
                adStyle1.rootLayout = (RelativeLayout) adStyle1.findViewById(R.id.root_layout);
                adStyle1.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                adStyle1.coverImage = (ImageView) adStyle1.findViewById(R.id.image1);
                adStyle1.coverImage2 = (ImageView) adStyle1.findViewById(R.id.image2);
                adStyle1.adIcon = (ImageView) adStyle1.findViewById(R.id.ad_icon);
                adStyle1.titleText = (TextView) adStyle1.findViewById(R.id.title);
                adStyle1.summaryText = (TextView) adStyle1.findViewById(R.id.summary);
                adStyle1.openButton = (RobotoTextView) adStyle1.findViewById(R.id.ad_open);
                adStyle1.imageLayout = (FrameLayout) adStyle1.findViewById(R.id.image_layout);
                adStyle1.detailLayout = (LinearLayout) adStyle1.findViewById(R.id.ad_detail);
                adStyle1.adLayout = (RelativeLayout) adStyle1.findViewById(R.id.ad_layout);
                adStyle1.openLayout = (ShimmerFrameLayout) adStyle1.findViewById(R.id.ad_open_layout);

                // Same button settings as every other style: base alpha 0.8, dropoff 0.1, tilt 45
                // (10 * 4.5).
                adStyle1.openLayout.useDefaults();
                // Shimmer on the open button: base alpha 0.8 and dropoff 0.1. Styles 2 to 7 and
                // the charge promo use the same values.
                adStyle1.openLayout.setBaseAlpha(0.8f);
                adStyle1.openLayout.setDropoff(0.1f);
                adStyle1.openLayout.setTilt(10 * 4.5f);
                adStyle1.openLayout.startShimmerAnimation();
                // Without a cover image, the covers keep their layout sizes and no image is
                // loaded.
                if(nativeAd.getAdCoverImage() != null) {
                    ImageView image1 = adStyle1.coverImage;
                    ImageView image2 = adStyle1.coverImage2;
                    int width = nativeAd.getAdCoverImage().getWidth();
                    int height = nativeAd.getAdCoverImage().getHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image1.getLayoutParams();
                    // Both covers share one size. The width is the ad image width dimension less
                    // two margin_5. A landscape cover keeps its aspect ratio: a 1200x628 cover
                    // with imageWidth 600 gives 628 * 600 / 1200 = 314. Square and portrait covers
                    // use the fixed image height dimension less two margin_5.
                    int imageWidth = adStyle1.getResources().getDimensionPixelSize(R.dimen.boost_finish_ad_image_width) - adStyle1.getResources().getDimensionPixelSize(R.dimen.margin_5) * 2;
                    int imageHeight = ((float) width) / ((float) height) > 1f ? height * imageWidth / width : adStyle1.getResources().getDimensionPixelSize(R.dimen.boost_finish_ad_image_height) - adStyle1.getResources().getDimensionPixelSize(R.dimen.margin_5) * 2;
                    // image2 is given image1's params object, so both covers end up with the same
                    // size. Null params leave both unchanged.
                    if(layoutParams != null) {
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                        image1.setLayoutParams(layoutParams);
                        image2.setLayoutParams(layoutParams);
                    }

                    // Both covers load the same URL. The null callback means nothing follows when
                    // a load succeeds or fails.
                    Picasso.with(adStyle1.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle1.coverImage, null);
                    Picasso.with(adStyle1.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle1.coverImage2, null);
                }

                if(nativeAd.getAdIcon() != null) {
                    // The icon is loaded only when the ad has one, and with no callback.
                    Picasso.with(adStyle1.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle1.adIcon, null);
                }

                adStyle1.titleText.setText(nativeAd.getAdTitle());
                // Focus and the selected state let the title scroll as a marquee, when its layout
                // enables that.
                adStyle1.titleText.requestFocus();
                adStyle1.titleText.setSelected(true);
                // An empty body falls back to the social context and then to the subtitle; the
                // text may still end up empty.
                String adBody = nativeAd.getAdBody();
                // For example, an ad with an empty body and a social context shows the social
                // context; the subtitle is used only when both are empty.
                if(TextUtils.isEmpty(adBody)) {
                    adBody = nativeAd.getAdSocialContext();
                }

                if(TextUtils.isEmpty(adBody)) {
                    adBody = nativeAd.getAdSubtitle();
                }

                adStyle1.summaryText.setText(adBody);
                adStyle1.openButton.setText(nativeAd.getAdCallToAction());
                // Resolves the colour resource to its value before it is set.
                adStyle1.openButton.setTextColor(adStyle1.getResources().getColor(adRes));
                // Clears any earlier registration of this ad before it is registered again for
                // these views.
                nativeAd.unregisterView();
                List clickViews = new ArrayList();
                adStyle1.getContext();
                // Clickable views are limited only when AdTypeHelper reports type 1.
                // interactionType 1 makes the covers and the button clickable, 2 makes only the
                // button clickable, and any other value, or another ad type, registers the whole
                // root. The first placement is read without a size check, so the config must hold
                // at least one here.
                if(AdTypeHelper.getType(nativeAd) == 1) {
                    // The config is looked up again by slot, so the interaction type is read from
                    // the first placement of the current config.
                    AdConfigGroup config = AdConfigManager.getAdConfig(adStyle1.getContext(), posi, null);
                    if(config != null) {
                        int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                        switch(interactionType) {
                            case 1: {
                                clickViews.add(adStyle1.coverImage);
                                clickViews.add(adStyle1.coverImage2);
                                clickViews.add(adStyle1.openLayout);
                                break;
                            }
                            case 2: {
                                clickViews.add(adStyle1.openLayout);
                                break;
                            }
                        }

                    }
                }

                // An empty list means the whole root takes clicks.
                if(clickViews.size() > 0) {
                    nativeAd.registerViewForInteraction(adStyle1.rootLayout, clickViews);
                }
                else {
                    nativeAd.registerViewForInteraction(adStyle1.rootLayout);
                }

                // Two reports are made for every show: one with the fixed value 1, and one that
                // passes a listener built on the style view.
                AdReporter.report(adStyle1.getContext(), nativeAd, scene, posi, 1);
                AdReporter.report(adStyle1.getContext(), nativeAd, scene, posi, new Style1ReportListener(adStyle1));
                // When the style asks for a delayed show, its runnable runs 800 ms later on the
                // root view.
                if(adStyle1.showDelayed) {
                    // The runnable carries the same ad, scene and slot as the reports.
                    adStyle1.rootLayout.postDelayed(new Style1ShowRunnable(adStyle1, nativeAd, scene, posi), 800);
                }

                // These final settings replace the root background and button text colour set
                // during binding.
                this.adStyle1.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                // Style 1 also resets the button background and sets its text colour to white.
                this.adStyle1.openButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                this.adStyle1.openButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                // Slides the style view up over 600 ms. cleanCompleteList never gets an adapter in
                // this state.
                YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                slideIn.duration(600);
                slideIn.interpolate(new AccelerateDecelerateInterpolator());
                slideIn.playOn(this.adStyle1);
            }
            else {
                if(this.adStyle2 != null) {
                    // Styles 2 to 7 make the toolbar transparent; style 1 leaves it as it is.
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Binding follows style 1, with one cover plus image_bg, background and ad_tag
                    // views. image_bg and ad_tag are hidden.
                    AdFullScreenStyle2 adStyle2 = this.adStyle2;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle2.rootLayout = (RelativeLayout) adStyle2.findViewById(R.id.root_layout);
                    adStyle2.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle2.coverImage = (ImageView) adStyle2.findViewById(R.id.image1);
                    adStyle2.imageBg = adStyle2.findViewById(R.id.image_bg);
                    adStyle2.backgroundImage = (ImageView) adStyle2.findViewById(R.id.background);
                    adStyle2.adIcon = (ImageView) adStyle2.findViewById(R.id.ad_icon);
                    adStyle2.titleText = (TextView) adStyle2.findViewById(R.id.title);
                    adStyle2.summaryText = (TextView) adStyle2.findViewById(R.id.summary);
                    adStyle2.openButton = (RobotoTextView) adStyle2.findViewById(R.id.ad_open);
                    adStyle2.imageLayout = (ViewGroup) adStyle2.findViewById(R.id.image_layout);
                    adStyle2.detailLayout = (LinearLayout) adStyle2.findViewById(R.id.ad_detail);
                    adStyle2.adLayout = (RelativeLayout) adStyle2.findViewById(R.id.ad_layout);
                    adStyle2.openLayout = (ShimmerFrameLayout) adStyle2.findViewById(R.id.ad_open_layout);
                    adStyle2.adTag = adStyle2.findViewById(R.id.ad_tag);
                    adStyle2.imageBg.setVisibility(View.GONE);
                    adStyle2.adTag.setVisibility(View.GONE);

                    // The shimmer settings match style 1, with the same tilt of 45 written as a
                    // literal.
                    adStyle2.openLayout.useDefaults();
                    adStyle2.openLayout.setBaseAlpha(0.8f);
                    adStyle2.openLayout.setDropoff(0.1f);
                    adStyle2.openLayout.setTilt(45.0f);
                    adStyle2.openLayout.startShimmerAnimation();
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle2.coverImage;
                        // The cover is the screen width less two margin_8, with a 344:180 box
                        // computed by integer division. A 1080 px screen with 24 px margins gives
                        // 1032 wide and 1032 * 180 / 344 = 540 high.
                        int widthPixels = adStyle2.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        int imageWidth = widthPixels - adStyle2.getResources().getDimensionPixelSize(R.dimen.margin_8) * 2;
                        int imageHeight = imageWidth * 180 / 344;
                        if(layoutParams != null) {
                            layoutParams.width = imageWidth;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // Unlike style 1, the cover load reports to Style2ImageListener, which
                        // receives the style and the ad.
                        Picasso.with(adStyle2.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle2.coverImage, new Style2ImageListener(adStyle2, nativeAd));
                    }

                    // The icon load still has no callback, as in style 1.
                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle2.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle2.adIcon, null);
                    }

                    adStyle2.titleText.setText(nativeAd.getAdTitle());
                    adStyle2.titleText.requestFocus();
                    adStyle2.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle2.summaryText.setText(adBody);
                    adStyle2.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle2.openButton.setTextColor(adStyle2.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle2.getContext();
                    // Click views are chosen as in style 1, with one cover in place of two.
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle2.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle2.coverImage);
                                    clickViews.add(adStyle2.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle2.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle2.rootLayout, clickViews);
                    }
                    else {
                        // Without a config or with type 0, the whole root takes clicks here too.
                        nativeAd.registerViewForInteraction(adStyle2.rootLayout);
                    }

                    AdReporter.report(adStyle2.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle2.getContext(), nativeAd, scene, posi, new Style2ReportListener(adStyle2));
                    if(adStyle2.showDelayed) {
                        adStyle2.rootLayout.postDelayed(new Style2ShowRunnable(adStyle2, nativeAd, scene, posi), 800);
                    }

                    // The root background ends on theme_color_primary. The button gets
                    // guide_start_btn_bg but keeps the text colour set during binding.
                    this.adStyle2.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                    this.adStyle2.openButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle2);
                    // Returns here, so the later style checks are not reached.
                    return;
                }

                if(this.adStyle3 != null) {
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Style 3 binds no background view and no ad_tag; only image_bg is hidden.
                    AdFullScreenStyle3 adStyle3 = this.adStyle3;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle3.rootLayout = (RelativeLayout) adStyle3.findViewById(R.id.root_layout);
                    adStyle3.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle3.coverImage = (ImageView) adStyle3.findViewById(R.id.image1);
                    adStyle3.imageBg = adStyle3.findViewById(R.id.image_bg);
                    adStyle3.adIcon = (ImageView) adStyle3.findViewById(R.id.ad_icon);
                    adStyle3.titleText = (TextView) adStyle3.findViewById(R.id.title);
                    adStyle3.summaryText = (TextView) adStyle3.findViewById(R.id.summary);
                    adStyle3.openButton = (RobotoTextView) adStyle3.findViewById(R.id.ad_open);
                    adStyle3.imageLayout = (ViewGroup) adStyle3.findViewById(R.id.image_layout);
                    adStyle3.detailLayout = (LinearLayout) adStyle3.findViewById(R.id.ad_detail);
                    adStyle3.adLayout = (RelativeLayout) adStyle3.findViewById(R.id.ad_layout);
                    adStyle3.openLayout = (ShimmerFrameLayout) adStyle3.findViewById(R.id.ad_open_layout);
                    adStyle3.imageBg.setVisibility(View.GONE);

                    adStyle3.openLayout.useDefaults();
                    adStyle3.openLayout.setBaseAlpha(0.8f);
                    adStyle3.openLayout.setDropoff(0.1f);
                    adStyle3.openLayout.setTilt(45.0f);
                    adStyle3.openLayout.startShimmerAnimation();
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle3.coverImage;
                        int widthPixels = adStyle3.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        // The cover is the screen width less two margin_20, with a 320:178 box.
                        // For example, 960 wide gives 960 * 178 / 320 = 534 high.
                        int imageWidth = widthPixels - adStyle3.getResources().getDimensionPixelSize(R.dimen.margin_20) * 2;
                        // Integer division truncates, so the height can be up to one pixel short
                        // of the exact ratio.
                        int imageHeight = imageWidth * 178 / 320;
                        if(layoutParams != null) {
                            layoutParams.width = imageWidth;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // Style3ImageListener receives only the style, not the ad.
                        Picasso.with(adStyle3.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle3.coverImage, new Style3ImageListener(adStyle3));
                    }

                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle3.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle3.adIcon, null);
                    }

                    adStyle3.titleText.setText(nativeAd.getAdTitle());
                    adStyle3.titleText.requestFocus();
                    adStyle3.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle3.summaryText.setText(adBody);
                    adStyle3.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle3.openButton.setTextColor(adStyle3.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle3.getContext();
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle3.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle3.coverImage);
                                    clickViews.add(adStyle3.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle3.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle3.rootLayout, clickViews);
                    }
                    else {
                        nativeAd.registerViewForInteraction(adStyle3.rootLayout);
                    }

                    AdReporter.report(adStyle3.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle3.getContext(), nativeAd, scene, posi, new Style3ReportListener(adStyle3));
                    if(adStyle3.showDelayed) {
                        adStyle3.rootLayout.postDelayed(new Style3ShowRunnable(adStyle3, nativeAd, scene, posi), 800);
                    }

                    // Only the root background is reset; the button keeps the background from its
                    // layout.
                    this.adStyle3.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle3);
                    return;
                }

                if(this.adStyle4 != null) {
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Style 4 adds a card made of card_bg_layout and card_bg, and its ad detail
                    // view is a RelativeLayout rather than a LinearLayout.
                    AdFullScreenStyle4 adStyle4 = this.adStyle4;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle4.rootLayout = (RelativeLayout) adStyle4.findViewById(R.id.root_layout);
                    adStyle4.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle4.backgroundImage = (ImageView) adStyle4.findViewById(R.id.background);
                    adStyle4.coverImage = (ImageView) adStyle4.findViewById(R.id.image1);
                    adStyle4.imageBg = adStyle4.findViewById(R.id.image_bg);
                    adStyle4.adIcon = (ImageView) adStyle4.findViewById(R.id.ad_icon);
                    adStyle4.titleText = (TextView) adStyle4.findViewById(R.id.title);
                    adStyle4.summaryText = (TextView) adStyle4.findViewById(R.id.summary);
                    adStyle4.openButton = (RobotoTextView) adStyle4.findViewById(R.id.ad_open);
                    adStyle4.imageLayout = (ViewGroup) adStyle4.findViewById(R.id.image_layout);
                    adStyle4.detailLayout = (RelativeLayout) adStyle4.findViewById(R.id.ad_detail);
                    adStyle4.adLayout = (RelativeLayout) adStyle4.findViewById(R.id.ad_layout);
                    adStyle4.openLayout = (ShimmerFrameLayout) adStyle4.findViewById(R.id.ad_open_layout);
                    adStyle4.cardBgLayout = (RelativeLayout) adStyle4.findViewById(R.id.card_bg_layout);
                    adStyle4.cardBg = adStyle4.findViewById(R.id.card_bg);

                    adStyle4.openLayout.useDefaults();
                    adStyle4.openLayout.setBaseAlpha(0.8f);
                    adStyle4.openLayout.setDropoff(0.1f);
                    adStyle4.openLayout.setTilt(45.0f);
                    adStyle4.openLayout.startShimmerAnimation();
                    // Centres the card background: half of what the full card width leaves of the
                    // screen, plus margin_24. A 1080 px screen, a 960 px card width and a 72 px
                    // margin give (1080 - 960) / 2 + 72 = 132. If the card is wider than the
                    // screen, the offset goes negative.
                    int cardOffset = adStyle4.getResources().getDisplayMetrics().widthPixels - adStyle4.getResources().getDimensionPixelSize(R.dimen.full_screen_ad_card_img_width_total);
                    cardOffset = cardOffset / 2;
                    int cardMargin = adStyle4.getResources().getDimensionPixelSize(R.dimen.margin_24);
                    // card_bg must sit inside a RelativeLayout, because its layout params are cast
                    // to RelativeLayout.LayoutParams.
                    int leftMargin = cardMargin + cardOffset;
                    ((RelativeLayout.LayoutParams) adStyle4.cardBg.getLayoutParams()).leftMargin = leftMargin;
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle4.coverImage;
                        int imageWidth = adStyle4.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        // Here the cover size comes from fixed card dimensions, not from the
                        // screen width.
                        imageWidth = adStyle4.getResources().getDimensionPixelSize(R.dimen.full_screen_ad_card_img_width);
                        int imageHeight = adStyle4.getResources().getDimensionPixelSize(R.dimen.full_screen_ad_card_img_height);
                        if(layoutParams != null) {
                            layoutParams.width = imageWidth;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // Style4ImageListener receives the style and the ad, as in styles 2, 5 and
                        // 7.
                        Picasso.with(adStyle4.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle4.coverImage, new Style4ImageListener(adStyle4, nativeAd));
                    }

                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle4.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle4.adIcon, null);
                    }

                    adStyle4.titleText.setText(nativeAd.getAdTitle());
                    adStyle4.titleText.requestFocus();
                    adStyle4.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle4.summaryText.setText(adBody);
                    adStyle4.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle4.openButton.setTextColor(adStyle4.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle4.getContext();
                    // Click views follow the same rule as the other styles: the cover and the
                    // button for type 1, the button alone for type 2.
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle4.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle4.coverImage);
                                    clickViews.add(adStyle4.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle4.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle4.rootLayout, clickViews);
                    }
                    else {
                        nativeAd.registerViewForInteraction(adStyle4.rootLayout);
                    }

                    AdReporter.report(adStyle4.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle4.getContext(), nativeAd, scene, posi, new Style4ReportListener(adStyle4));
                    if(adStyle4.showDelayed) {
                        adStyle4.rootLayout.postDelayed(new Style4ShowRunnable(adStyle4, nativeAd, scene, posi), 800);
                    }

                    this.adStyle4.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                    // Style 4's button ends on ad_button_bg_blue_round instead of
                    // guide_start_btn_bg.
                    this.adStyle4.openButton.setBackgroundResource(R.drawable.ad_button_bg_blue_round);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle4);
                    return;
                }

                if(this.adStyle5 != null) {
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Style 5 binds a background view and ad_tag but no image_bg, and ad_tag is
                    // hidden.
                    AdFullScreenStyle5 adStyle5 = this.adStyle5;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle5.rootLayout = (RelativeLayout) adStyle5.findViewById(R.id.root_layout);
                    adStyle5.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle5.coverImage = (ImageView) adStyle5.findViewById(R.id.image1);
                    adStyle5.backgroundImage = (ImageView) adStyle5.findViewById(R.id.background);
                    adStyle5.adIcon = (ImageView) adStyle5.findViewById(R.id.ad_icon);
                    adStyle5.titleText = (TextView) adStyle5.findViewById(R.id.title);
                    adStyle5.summaryText = (TextView) adStyle5.findViewById(R.id.summary);
                    adStyle5.openButton = (RobotoTextView) adStyle5.findViewById(R.id.ad_open);
                    adStyle5.imageLayout = (ViewGroup) adStyle5.findViewById(R.id.image_layout);
                    adStyle5.detailLayout = (LinearLayout) adStyle5.findViewById(R.id.ad_detail);
                    adStyle5.adLayout = (RelativeLayout) adStyle5.findViewById(R.id.ad_layout);
                    adStyle5.openLayout = (ShimmerFrameLayout) adStyle5.findViewById(R.id.ad_open_layout);
                    adStyle5.adTag = adStyle5.findViewById(R.id.ad_tag);
                    adStyle5.adTag.setVisibility(View.GONE);
                    adStyle5.openLayout.useDefaults();
                    adStyle5.openLayout.setBaseAlpha(0.8f);
                    adStyle5.openLayout.setDropoff(0.1f);
                    adStyle5.openLayout.setTilt(45.0f);
                    adStyle5.openLayout.startShimmerAnimation();
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle5.coverImage;
                        int widthPixels = adStyle5.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        // The cover spans the full screen width with a 344:180 box. A 1080 px
                        // screen gives 1080 * 180 / 344 = 565 after truncation.
                        int imageHeight = widthPixels * 180 / 344;
                        if(layoutParams != null) {
                            // The width is the full screen width, with no margins subtracted.
                            layoutParams.width = widthPixels;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // The cover load reports to Style5ImageListener with the style and the ad.
                        Picasso.with(adStyle5.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle5.coverImage, new Style5ImageListener(adStyle5, nativeAd));
                    }

                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle5.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle5.adIcon, null);
                    }

                    adStyle5.titleText.setText(nativeAd.getAdTitle());
                    adStyle5.titleText.requestFocus();
                    adStyle5.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle5.summaryText.setText(adBody);
                    adStyle5.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle5.openButton.setTextColor(adStyle5.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle5.getContext();
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle5.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle5.coverImage);
                                    clickViews.add(adStyle5.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle5.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle5.rootLayout, clickViews);
                    }
                    else {
                        nativeAd.registerViewForInteraction(adStyle5.rootLayout);
                    }

                    AdReporter.report(adStyle5.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle5.getContext(), nativeAd, scene, posi, new Style5ReportListener(adStyle5));
                    if(adStyle5.showDelayed) {
                        adStyle5.rootLayout.postDelayed(new Style5ShowRunnable(adStyle5, nativeAd, scene, posi), 800);
                    }

                    // Only the root background is reset here; the button keeps its layout
                    // background and the text colour set during binding.
                    this.adStyle5.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle5);
                    return;
                }

                if(this.adStyle6 != null) {
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Style 6 binds the same views as style 3 and hides image_bg in the same way.
                    AdFullScreenStyle6 adStyle6 = this.adStyle6;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle6.rootLayout = (RelativeLayout) adStyle6.findViewById(R.id.root_layout);
                    adStyle6.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle6.coverImage = (ImageView) adStyle6.findViewById(R.id.image1);
                    adStyle6.imageBg = adStyle6.findViewById(R.id.image_bg);
                    adStyle6.adIcon = (ImageView) adStyle6.findViewById(R.id.ad_icon);
                    adStyle6.titleText = (TextView) adStyle6.findViewById(R.id.title);
                    adStyle6.summaryText = (TextView) adStyle6.findViewById(R.id.summary);
                    adStyle6.openButton = (RobotoTextView) adStyle6.findViewById(R.id.ad_open);
                    adStyle6.imageLayout = (ViewGroup) adStyle6.findViewById(R.id.image_layout);
                    adStyle6.detailLayout = (LinearLayout) adStyle6.findViewById(R.id.ad_detail);
                    adStyle6.adLayout = (RelativeLayout) adStyle6.findViewById(R.id.ad_layout);
                    adStyle6.openLayout = (ShimmerFrameLayout) adStyle6.findViewById(R.id.ad_open_layout);
                    adStyle6.imageBg.setVisibility(View.GONE);
                    adStyle6.openLayout.useDefaults();
                    adStyle6.openLayout.setBaseAlpha(0.8f);
                    adStyle6.openLayout.setDropoff(0.1f);
                    adStyle6.openLayout.setTilt(45.0f);
                    adStyle6.openLayout.startShimmerAnimation();
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle6.coverImage;
                        int widthPixels = adStyle6.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        // The cover is the screen width less two margin_17, with a 326:164 box.
                        // For example, 1000 wide gives 1000 * 164 / 326 = 503 after truncation.
                        int imageWidth = widthPixels - adStyle6.getResources().getDimensionPixelSize(R.dimen.margin_17) * 2;
                        int imageHeight = imageWidth * 164 / 326;
                        if(layoutParams != null) {
                            layoutParams.width = imageWidth;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // Style6ImageListener receives only the style.
                        Picasso.with(adStyle6.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle6.coverImage, new Style6ImageListener(adStyle6));
                    }

                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle6.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle6.adIcon, null);
                    }

                    adStyle6.titleText.setText(nativeAd.getAdTitle());
                    adStyle6.titleText.requestFocus();
                    adStyle6.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle6.summaryText.setText(adBody);
                    adStyle6.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle6.openButton.setTextColor(adStyle6.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle6.getContext();
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle6.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle6.coverImage);
                                    clickViews.add(adStyle6.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle6.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle6.rootLayout, clickViews);
                    }
                    else {
                        nativeAd.registerViewForInteraction(adStyle6.rootLayout);
                    }

                    AdReporter.report(adStyle6.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle6.getContext(), nativeAd, scene, posi, new Style6ReportListener(adStyle6));
                    if(adStyle6.showDelayed) {
                        adStyle6.rootLayout.postDelayed(new Style6ShowRunnable(adStyle6, nativeAd, scene, posi), 800);
                    }

                    // Style 6 ends on full_screen_ad_bg_blue rather than the theme colour.
                    this.adStyle6.rootLayout.setBackgroundResource(R.color.full_screen_ad_bg_blue);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle6);
                    return;
                }

                if(this.adStyle7 != null) {
                    this.toolbar.setBackgroundResource(R.color.transparent);
                    // Style 7 binds the same views as style 5 and hides ad_tag in the same way.
                    AdFullScreenStyle7 adStyle7 = this.adStyle7;
                    NativeAd nativeAd = this.nativeAd;
                    int posi = this.adPosition;
                    String scene = this.adScene;
                    adStyle7.rootLayout = (RelativeLayout) adStyle7.findViewById(R.id.root_layout);
                    adStyle7.rootLayout.setBackgroundColor(R.color.theme_color_primary);
                    adStyle7.coverImage = (ImageView) adStyle7.findViewById(R.id.image1);
                    adStyle7.backgroundImage = (ImageView) adStyle7.findViewById(R.id.background);
                    adStyle7.adIcon = (ImageView) adStyle7.findViewById(R.id.ad_icon);
                    adStyle7.titleText = (TextView) adStyle7.findViewById(R.id.title);
                    adStyle7.summaryText = (TextView) adStyle7.findViewById(R.id.summary);
                    adStyle7.openButton = (RobotoTextView) adStyle7.findViewById(R.id.ad_open);
                    adStyle7.imageLayout = (ViewGroup) adStyle7.findViewById(R.id.image_layout);
                    adStyle7.detailLayout = (LinearLayout) adStyle7.findViewById(R.id.ad_detail);
                    adStyle7.adLayout = (RelativeLayout) adStyle7.findViewById(R.id.ad_layout);
                    adStyle7.openLayout = (ShimmerFrameLayout) adStyle7.findViewById(R.id.ad_open_layout);
                    adStyle7.adTag = adStyle7.findViewById(R.id.ad_tag);
                    adStyle7.adTag.setVisibility(View.GONE);
                    adStyle7.openLayout.useDefaults();
                    adStyle7.openLayout.setBaseAlpha(0.8f);
                    adStyle7.openLayout.setDropoff(0.1f);
                    adStyle7.openLayout.setTilt(45.0f);
                    adStyle7.openLayout.startShimmerAnimation();
                    if(nativeAd.getAdCoverImage() != null) {
                        ImageView coverImage = adStyle7.coverImage;
                        int widthPixels = adStyle7.getResources().getDisplayMetrics().widthPixels;
                        nativeAd.getAdCoverImage().getWidth();
                        nativeAd.getAdCoverImage().getHeight();
                        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                        // The cover is the screen width less two margin_46, with a 280:170 box.
                        // For example, 980 wide gives 980 * 170 / 280 = 595.
                        int imageWidth = widthPixels - adStyle7.getResources().getDimensionPixelSize(R.dimen.margin_46) * 2;
                        int imageHeight = imageWidth * 170 / 280;
                        if(layoutParams != null) {
                            layoutParams.width = imageWidth;
                            layoutParams.height = imageHeight;
                            coverImage.setLayoutParams(layoutParams);
                        }

                        // Style7ImageListener receives the style and the ad.
                        Picasso.with(adStyle7.getContext()).load(nativeAd.getAdCoverImage().getUrl()).into(adStyle7.coverImage, new Style7ImageListener(adStyle7, nativeAd));
                    }

                    if(nativeAd.getAdIcon() != null) {
                        Picasso.with(adStyle7.getContext()).load(nativeAd.getAdIcon().getUrl()).into(adStyle7.adIcon, null);
                    }

                    adStyle7.titleText.setText(nativeAd.getAdTitle());
                    adStyle7.titleText.requestFocus();
                    adStyle7.titleText.setSelected(true);
                    String adBody = nativeAd.getAdBody();
                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSocialContext();
                    }

                    if(TextUtils.isEmpty(adBody)) {
                        adBody = nativeAd.getAdSubtitle();
                    }

                    adStyle7.summaryText.setText(adBody);
                    adStyle7.openButton.setText(nativeAd.getAdCallToAction());
                    adStyle7.openButton.setTextColor(adStyle7.getResources().getColor(adRes));
                    nativeAd.unregisterView();
                    List clickViews = new ArrayList();
                    adStyle7.getContext();
                    if(AdTypeHelper.getType(nativeAd) == 1) {
                        AdConfigGroup config = AdConfigManager.getAdConfig(adStyle7.getContext(), posi, null);
                        if(config != null) {
                            int interactionType = ((AdPlacement) config.placements.get(0)).interactionType;
                            switch(interactionType) {
                                case 1: {
                                    clickViews.add(adStyle7.coverImage);
                                    clickViews.add(adStyle7.openLayout);
                                    break;
                                }
                                case 2: {
                                    clickViews.add(adStyle7.openLayout);
                                    break;
                                }
                            }

                        }
                    }

                    if(clickViews.size() > 0) {
                        nativeAd.registerViewForInteraction(adStyle7.rootLayout, clickViews);
                    }
                    else {
                        nativeAd.registerViewForInteraction(adStyle7.rootLayout);
                    }

                    AdReporter.report(adStyle7.getContext(), nativeAd, scene, posi, 1);
                    AdReporter.report(adStyle7.getContext(), nativeAd, scene, posi, new Style7ReportListener(adStyle7));
                    if(adStyle7.showDelayed) {
                        adStyle7.rootLayout.postDelayed(new Style7ShowRunnable(adStyle7, nativeAd, scene, posi), 800);
                    }

                    // The root background ends on theme_color_primary, as in styles 1 to 5.
                    this.adStyle7.rootLayout.setBackgroundResource(R.color.theme_color_primary);
                    YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
                    slideIn.duration(600);
                    slideIn.interpolate(new AccelerateDecelerateInterpolator());
                    slideIn.playOn(this.adStyle7);
                    // Only style 7 clears the title.
                    this.setTitle("");
                    return;
                }
            }
        }
        else if(state == 0) {
            // Entries are built first because their count sets the summary height below.
            this.guideEntries = this.buildGuideEntries();
            // Shown at once; the fade-in at the end of this branch then animates it.
            this.completeLayout.setVisibility(View.VISIBLE);
            if(this.totalBoosted > 0) {
                // For notification clean, totalBoosted is a count: 1 uses the singular title, and
                // any other count uses the plural title with the number.
                if(this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
                    // For example, one cleared notification shows the singular title highlighted
                    // on "1".
                    if(this.totalBoosted == 1) {
                        FormatUtils.setHighlightedText(this, this.fileSizeText, 1f, "1", this.getString(R.string.bottom_sheet_list_title1), R.color.theme_color_accent);
                    }
                    else {
                        // For example, 5 cleared notifications give the plural title formatted
                        // with "5", and "5" is the highlighted part.
                        FormatUtils.setHighlightedText(this, this.fileSizeText, 1f, "" + this.totalBoosted, this.getString(R.string.bottom_sheet_list_title2, String.valueOf(this.totalBoosted)), R.color.theme_color_accent);
                    }

                    this.completeTip.setText(R.string.cleaned);
                }
                else {
                    // The first part of the split size is passed alone, and both parts joined by a
                    // space are passed as the full text.
                    String[] sizeParts = FormatUtils.splitSize(this.totalBoosted);
                    // If splitSize returns "12.5" and "MB", the full text is "12.5 MB" and "12.5"
                    // is passed as the highlighted part.
                    FormatUtils.setHighlightedText(this, this.fileSizeText, 1f, sizeParts[0], sizeParts[0] + " " + sizeParts[1], R.color.theme_color_accent);
                    this.completeTip.setText(R.string.released);
                }
            }
            else {
                // With nothing freed, the size is hidden and the tip may take two lines. Boost,
                // home and any unlisted page share process_clean_done_title2.
                this.fileSizeText.setVisibility(View.GONE);
                this.completeTip.setMaxLines(2);
                // These title choices use exact matches, so a page name in a different case falls
                // through to process_clean_done_title2.
                if(this.pageFrom.equals("PAGE_COOLER")) {
                    this.completeTip.setText(R.string.cooling_completed);
                }
                else if(this.pageFrom.equals("PAGE_CLEAN")) {
                    this.completeTip.setText(R.string.junk_files_cleaned);
                }
                else if(this.pageFrom.equals("PAGE_NOTIFICATION_CLEAN")) {
                    this.completeTip.setText(R.string.all_cleaned);
                }
                else {
                    this.completeTip.setText(R.string.process_clean_done_title2);
                }
            }

            // The summary fills the screen space left over by the toolbar and the guide entries.
            int screenHeight = ((WindowManager) this.getSystemService("window")).getDefaultDisplay().getHeight();
            // The display height comes from the window service and the summary's params are
            // changed in place, then set back below.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.completeLayout.getLayoutParams();
            int bottomInset = ScreenUtils.getNavigationBarHeight(this);
            // Example: a 1920 px screen, a 168 px toolbar, four entries of 216 px and a 24 px
            // margin give 1920 - 168 - 864 - 24 = 864, minus the bottom inset. The result never
            // goes below guide_file_translation_distance.
            int remainingHeight = screenHeight - this.getResources().getDimensionPixelSize(R.dimen.actionbar_height) - this.guideEntries.size() * this.getResources().getDimensionPixelSize(R.dimen.boost_finish_entry_item_height) - this.getResources().getDimensionPixelSize(R.dimen.margin_8);
            // The bottom inset comes off after the fixed parts, so a tall navigation bar shrinks
            // the summary, down to the minimum below.
            int availableHeight = remainingHeight - bottomInset;
            int minHeight = this.getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
            // For example, 120 px left over against a 300 px minimum gives a height of 300.
            if(availableHeight < minHeight) {
                layoutParams.height = minHeight;
            }
            else {
                layoutParams.height = availableHeight;
            }

            // -1 makes the summary fill the parent's width.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.completeLayout.setLayoutParams(layoutParams);
            // FadeIn runs for 1000 ms, and the rows are listed only once it ends.
            YoYo.AnimationComposer fadeIn = YoYo.with(Techniques.FadeIn);
            fadeIn.duration(1000);
            // CompleteFadeInListener receives the summary layout's fade events.
            fadeIn.withListener(new CompleteFadeInListener(this)).playOn(this.completeLayout);
        }
        else {
            // Any state other than 0, 1 or 2 only does the reset above.
            if(state == 2) {
                // State 2 leaves completeLayout and guideEntries untouched.
                this.showLockScreenAd();
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaches the ad from this screen's views.
        if(this.nativeAd != null) {
            this.nativeAd.unregisterView();
        }

        // Destroys every cached entry for this screen's position, not just the one shown; other
        // positions are left alone. adCache is only set once showAdOrFallback has run.
        if(this.adCache != null) {
            AdCache cache = this.adCache;
            int position = this.adPosition;
            if(cache.entries != null && cache.entries.size() > 0) {
                // entries maps a slot to a map of entries, and this slot's values are destroyed
                // one by one.
                HashMap entriesForPosition = (HashMap) cache.entries.get(position);
                if(entriesForPosition != null && entriesForPosition.size() > 0) {
                    for(AdEntry entry : (Collection<AdEntry>) entriesForPosition.values()) {
                        entry.destroy();
                    }
                }
            }
        }

        // Cooler runs send CpuCooledEvent, and boost and home runs send StorageChangedEvent (home
        // reloads RAM and storage); clean and notification clean runs send neither. Matching
        // ignores case.
        if(this.pageFrom.equalsIgnoreCase("PAGE_COOLER")) {
            EventBus.getDefault().post(new CpuCooledEvent());
        }
        else if((this.pageFrom.equalsIgnoreCase("PAGE_BOOST")) || (this.pageFrom.equalsIgnoreCase("PAGE_HOME"))) {
            EventBus.getDefault().post(new StorageChangedEvent());
        }
    }

    /**
     * Shows the cached ad for adPosition, or else the summary list. With showFallbackIfNoAd false,
     * a missing ad leaves the screen as it is.
     */
    public final void showAdOrFallback(boolean showFallbackIfNoAd) {
        // Stored before the entry is checked, so onDestroy can release this slot's entries even
        // when none is shown.
        this.adCache = AdCache.getInstance(this.getApplicationContext());
        this.adEntry = this.adCache.getEntry(this.adPosition);
        // DelayedStartRunnable passes false when the guide may show, so a missing ad returns here
        // with resultShown still false, and the charge guide follows.
        if(this.adEntry == null) {
            if(!showFallbackIfNoAd) {
                return;
            }

            this.showState(0);
            return;
        }

        AdPlacement placement = this.adEntry.getPlacement();
        // Uses the first scene's id; otherwise the current value, initially empty, is kept.
        if((placement != null) && (placement.scenes != null) && (placement.scenes.size() > 0)) {
            // The first scene is read without a null check on the element itself.
            AdScene firstScene = (AdScene) placement.scenes.get(0);
            this.adScene = firstScene.sceneId;
        }

        // The cached entry for this position is assumed to be a NativeAdEntry; the cast throws for
        // any other entry type.
        this.nativeAd = (((NativeAdEntry) this.adEntry)).getNativeAd();
        // An entry that holds no ad follows the same fallback rule as a missing entry.
        if(this.nativeAd != null) {
            // The ad flag image is shown only with styles 1, 4 and 6.
            if(this.adStyle1 != null) {
                // The ad flag shows together with the ad for this style.
                this.adFlagImage.setVisibility(View.VISIBLE);
                this.adStyle1.setVisibility(View.VISIBLE);
            } else if(this.adStyle2 != null) {
                this.adStyle2.setVisibility(View.VISIBLE);
            } else if(this.adStyle3 != null) {
                this.adStyle3.setVisibility(View.VISIBLE);
            } else if(this.adStyle4 != null) {
                this.adFlagImage.setVisibility(View.VISIBLE);
                this.adStyle4.setVisibility(View.VISIBLE);
            } else if(this.adStyle5 != null) {
                this.adStyle5.setVisibility(View.VISIBLE);
            } else if(this.adStyle6 != null) {
                this.adFlagImage.setVisibility(View.VISIBLE);
                this.adStyle6.setVisibility(View.VISIBLE);
            } else if(this.adStyle7 != null) {
                this.adStyle7.setVisibility(View.VISIBLE);
            }

            // The style view is made visible first, and then showState fills it.
            this.showState(1);
            return;
        }

        if(!showFallbackIfNoAd) {
            return;
        }

        this.showState(0);
    }

    /**
     * Fills the style 1 ad view with the charge lock promo instead of an ad. Only style 1 carries
     * this promo; onCreate keeps style 1 whenever the lock screen guide strategy is enabled.
     */
    private void showLockScreenAd() {
        // The same drawable fills both covers.
        int gifRes = R.drawable.ic_finish_page_ad_charge;
        // With no style 1 view, nothing happens here, yet showState has already hidden the launch
        // layout and set resultShown.
        if(this.adStyle1 != null) {
            this.adStyle1.setVisibility(View.VISIBLE);
            // The ad flag stays hidden because this content is not an ad.
            this.adFlagImage.setVisibility(View.GONE);
            RelativeLayout rootLayout = (RelativeLayout) this.adStyle1.findViewById(R.id.root_layout);
            ImageView coverImage = (ImageView) this.adStyle1.findViewById(R.id.image1);
            ImageView coverImage2 = (ImageView) this.adStyle1.findViewById(R.id.image2);
            ImageView adIcon = (ImageView) this.adStyle1.findViewById(R.id.ad_icon);
            TextView titleText = (TextView) this.adStyle1.findViewById(R.id.title);
            TextView summaryText = (TextView) this.adStyle1.findViewById(R.id.summary);
            // Read as a plain TextView, because only setText, setBackgroundResource and
            // setTextColor are needed here.
            TextView openButton = (TextView) this.adStyle1.findViewById(R.id.ad_open);
            ShimmerFrameLayout openLayout = (ShimmerFrameLayout) this.adStyle1.findViewById(R.id.ad_open_layout);
            openLayout.useDefaults();
            openLayout.setBaseAlpha(0.8f);
            openLayout.setDropoff(0.1f);
            openLayout.setTilt(45.0f);
            openLayout.startShimmerAnimation();
            coverImage.setImageResource(gifRes);
            coverImage2.setImageResource(gifRes);
            adIcon.setImageResource(R.drawable.ic_finish_page_ad_charge_circle);
            titleText.setText(R.string.smart_lock);
            summaryText.setText(R.string.finish_ad_page_charge_summary);
            openButton.setText(R.string.ok);
            rootLayout.setBackgroundResource(R.color.theme_color_primary);
            openButton.setBackgroundResource(R.drawable.guide_start_btn_bg);
            openButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            // The whole root takes the click, not just the button.
            rootLayout.setOnClickListener(new LockScreenClickListener(this));
            YoYo.AnimationComposer slideIn = YoYo.with(Techniques.SlideInUp);
            slideIn.duration(600);
            slideIn.interpolate(new AccelerateDecelerateInterpolator());
            slideIn.playOn(this.adStyle1);
            // Logged only when the promo is actually filled in.
            AnalyticsTracker.getInstance(this).track("lockscreen_guide", "clean_finish", "show");
        }
    }

    /**
     * After the launch: the cached ad if there is one; otherwise the charge-lock guide when it may
     * show, else the summary with its rows.
     */
    static final class DelayedStartRunnable implements Runnable {
        final HorseBtF activity;

        DelayedStartRunnable(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The looper pass can come after the user has left, and nothing is shown in that case.
            if (activity.isFinishing()) {
                return;
            }
            // guideAvailable true passes false here, so a missing ad leaves resultShown false.
            activity.showAdOrFallback(!activity.guideAvailable);
            if (!activity.resultShown) {
                // Reached only when showAdOrFallback showed nothing, which can happen only with
                // guideAvailable true.
                activity.showChargeGuide();
            }
        }
    }

    /** Counts the freed size up from 0 to totalBoosted as the animated percentage goes to 100. */
    static final class CountUpListener implements ValueAnimator.AnimatorUpdateListener {
        final HorseBtF activity;

        CountUpListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator's current percent, from 0 to 100.
            int percent = (Integer) animation.getAnimatedValue();
            // Multiplies before dividing to keep precision: 5,000,000 at 37 gives 1,850,000.
            // Notification clean never runs this, so the value is always an amount.
            String[] sizeParts = FormatUtils.splitSize(activity.totalBoosted * percent / 100);
            activity.cleanedSize.setText(sizeParts[0] + " " + sizeParts[1]);
        }
    }

    /** Once the summary has faded in and counted up, the result state follows. */
    static final class SummaryAnimationListener implements Animator.AnimatorListener {
        final HorseBtF activity;

        SummaryAnimationListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator callbacks arrive on the looper thread that started the set, here the main
            // thread, which is what the Handler in postDelayedStart needs.
            activity.postDelayedStart();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** The float ends where it is; the rocket stays raised until showState hides it. */
    static final class RocketFloatListener implements Animator.AnimatorListener {
        final HorseBtF activity;

        RocketFloatListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** When the launch ends, the stars spin, the rocket floats and the summary counts up. */
    static final class RocketAnimationListener implements Animator.AnimatorListener {
        final HorseBtF activity;

        RocketAnimationListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If the user left during the launch, nothing more starts and DelayedStartRunnable is
            // never posted.
            if (activity.isFinishing()) {
                return;
            }
            activity.startStarRotation();
            activity.startRocketFloat();
            // Started last; its end leads on to the result choice.
            activity.showCleanedSummary();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** Once the summary has faded in, the guide rows are listed under it. */
    static final class CompleteFadeInListener implements Animator.AnimatorListener {
        final HorseBtF activity;

        CompleteFadeInListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A new adapter each time the fade ends. It reads guideEntries directly rather than
            // keeping a copy.
            activity.entryAdapter = new EntryAdapter(activity);
            activity.cleanCompleteList.setAdapter(activity.entryAdapter);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** One shortcut row of the summary. */
    static final class GuideEntry {
        int type;
        int iconRes;
        String title;
        String summary;
        String buttonText;
        /**
         * Only the charge entry sets this, and EntryAdapter then gives its button
         * guide_start_btn_bg.
         */
        boolean highlighted;
        /**
         * A resolved colour value, not a resource id.
         */
        int bgColor;
        View.OnClickListener listener;

        GuideEntry(HorseBtF activity) {
        }
    }

    /** Lists guideEntries: icon on its colour, title, summary and a button; row and button open the feature. */
    static final class EntryAdapter extends BaseAdapter {
        final HorseBtF activity;

        EntryAdapter(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Zero rows while guideEntries is still null.
            return activity.guideEntries == null ? 0 : activity.guideEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.guideEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound in full, both click listeners included, so no listener
            // from an earlier row remains.
            if (convertView == null) {
                convertView = activity.inflater.inflate(R.layout.boost_finish_entry_item, parent, false);
            }
            GuideEntry entry = (GuideEntry) getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.entry_icon);
            icon.setImageResource(entry.iconRes);
            icon.setBackgroundColor(entry.bgColor);
            ((TextView) convertView.findViewById(R.id.entry_title)).setText(entry.title);
            ((TextView) convertView.findViewById(R.id.entry_summary)).setText(entry.summary);
            TextView button = (TextView) convertView.findViewById(R.id.entry_button);
            button.setText(entry.buttonText);
            button.setBackgroundResource(entry.highlighted ? R.drawable.guide_start_btn_bg : R.drawable.boost_finish_entry_btn_bg);
            button.setOnClickListener(entry.listener);
            // The row and its button share one listener.
            convertView.setOnClickListener(entry.listener);
            return convertView;
        }
    }

    /** Opens the charge-lock prompt, which turns the maker's charging lock screen on. */
    static final class ChargeClickListener implements View.OnClickListener {
        final HorseBtF activity;

        ChargeClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // ChargeReminderDialog is started as an activity by its class.
            activity.startActivity(new Intent(activity, ChargeReminderDialog.class));
            // finish leads to onDestroy, which posts the calling page's refresh event.
            activity.finish();
        }
    }

    /** Opens the notification cleaner, or its guide while it cannot run yet. */
    static final class NotificationClickListener implements View.OnClickListener {
        final HorseBtF activity;

        NotificationClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The cleaner itself opens only when both the quiet-notifications setting and listener
            // access are on; otherwise the guide opens.
            if (NotificationUtils.isQuietNotifications(activity) && NotificationUtils.isNotificationListenerEnabled(activity)) {
                activity.startActivity(new Intent(activity, Tiger.class));
            } else {
                activity.startActivity(new Intent(activity, TigerGd.class));
            }
            activity.finish();
        }
    }

    static final class LargeFileClickListener implements View.OnClickListener {
        final HorseBtF activity;

        LargeFileClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Starts FoxLF with no extras.
            activity.startActivity(new Intent(activity, FoxLF.class));
            activity.finish();
        }
    }

    /** Opens the apps manager on the boost ignore list (page target 1). */
    static final class IgnoreListClickListener implements View.OnClickListener {
        final HorseBtF activity;

        IgnoreListClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, BearSMg.class);
            intent.putExtra("PAGE_TARGET", 1);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    static final class JunkCleanClickListener implements View.OnClickListener {
        final HorseBtF activity;

        JunkCleanClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Starts HorseJC. This entry is listed only for pages other than clean.
            activity.startActivity(new Intent(activity, HorseJC.class));
            activity.finish();
        }
    }

    static final class BoosterClickListener implements View.OnClickListener {
        final HorseBtF activity;

        BoosterClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Starts HorseBt. This entry is listed only for pages other than boost and home.
            activity.startActivity(new Intent(activity, HorseBt.class));
            activity.finish();
        }
    }

    /** Opens the apps locker (page target 2), behind the pattern check when app lock is on, as home does. */
    static final class AppsLockerClickListener implements View.OnClickListener {
        final HorseBtF activity;

        AppsLockerClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // With a lock set up, CarrotPt runs in compare mode for this app's package with its
            // toolbar shown. On a match it posts a PackageNameRecord for that package and
            // finishes.
            if (FormatUtils.isLockConfigured(activity)) {
                Intent intent = new Intent(CarrotPt.ACTION_COMPARE_PATTERN, null, activity, CarrotPt.class);
                // The stored hash goes in as EXTRA_PATTERN, so CarrotPt compares against the value
                // read here.
                intent.putExtra(CarrotPt.EXTRA_PATTERN, haibison.android.lockpattern.utils.AlpSettings.Security.getPattern(activity));
                intent.putExtra("SHOW_ACTIONBAR", true);
                intent.putExtra(CarrotPt.EXTRA_PACKAGE_NAME, activity.getPackageName());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BearSMg.class);
                intent.putExtra("PAGE_TARGET", 2);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }

    /** The charge-lock promo: a tap turns the lock screen on. */
    static final class LockScreenClickListener implements View.OnClickListener {
        final HorseBtF activity;

        LockScreenClickListener(HorseBtF activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Turns the lock screen on directly, with no further prompt.
            LockScreenPrefs.setEnabled(activity, true);
            // Logs "open", to pair with the "show" event that showLockScreenAd logs.
            AnalyticsTracker.getInstance(activity).track("lockscreen_guide", "clean_finish", "open");
            activity.finish();
        }
    }
}
