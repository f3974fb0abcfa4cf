/*
 * Builds a full-screen lock window that covers a locked app until the user draws the saved
 * pattern. The constructor reads pattern settings, picks the overlay window type, inflates and
 * sizes the lock layout, and wires Back, Home and the bottom button. The constructor does not set
 * attached, packageName, handler or adLoader; they are public fields. Each drawn pattern goes from
 * patternListener to a PatternVerifyTask, which updates attempts and calls dismiss() on success.
 * The ad listeners fill bannerAdSource and topAdSource and show them. Leaving through Back, Home,
 * the bottom button or an ad tap passes packageName to MemoryManager.killProcesses, dismisses the
 * overlay and messages handler.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.loader.AdItem;
import com.fw.basemodules.ad.loader.AdListener;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.ad.loader.NativeAdItem;
import com.fw.basemodules.ad.track.AdTracker;
import com.fw.basemodules.ad.traffic.BydLTS;
import com.fw.basemodules.utils.EggHelper;
import com.fw.basemodules.view.AudiBlV;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.utils.Encrypter;
import haibison.android.lockpattern.utils.InvalidEncrypterException;
import haibison.android.lockpattern.utils.LoadingView;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.HashSet;
import java.util.List;

public final class AppLockOverlay {
    /**
     * Every EXTRA_ key is this prefix plus a dotted suffix; of these, PatternVerifyTask writes
     * EXTRA_RETRY_COUNT into intent after each failed attempt.
     */
    private static final String ACTION_PREFIX = com.quameza.clean.memory.security.speed.animal.CarrotPt.class.getName();

    public static final String EXTRA_CREATE_PATTERN = ACTION_PREFIX + ".CREATE_PATTERN";

    public static final String EXTRA_COMPARE_PATTERN = ACTION_PREFIX + ".COMPARE_PATTERN";

    public static final String EXTRA_VERIFY_CAPTCHA = ACTION_PREFIX + ".VERIFY_CAPTCHA";

    public static final String EXTRA_RETRY_COUNT = ACTION_PREFIX + ".RETRY_COUNT";

    public static final String EXTRA_THEME = ACTION_PREFIX + ".THEME";

    public static final String EXTRA_PATTERN = ACTION_PREFIX + ".PATTERN";

    public static final String EXTRA_RESULT_RECEIVER = ACTION_PREFIX + ".RESULT_RECEIVER";

    public static final String EXTRA_PENDING_INTENT_OK = ACTION_PREFIX + ".PENDING_INTENT_OK";

    public static final String EXTRA_PENDING_INTENT_CANCELLED = ACTION_PREFIX + ".PENDING_INTENT_CANCELLED";

    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = ACTION_PREFIX + ".PENDING_INTENT_FORGOT_PATTERN";

    public static final String EXTRA_LOCK_PKG_NAME = ACTION_PREFIX + ".LOCK_PKG_NAME";

    public Context context;
    /**
     * True while rootLayout is in windowManager; dismiss() removes the view only when this is set
     * and then clears it, so a second dismiss leaves the window alone.
     */
    public boolean attached;
    public WindowManager windowManager;
    private LayoutInflater inflater;

    /**
     * Failed tries for this overlay. PatternVerifyTask increments it, compares it with
     * maxRetries and resets it after a success.
     */
    int attempts = 0;
    public String packageName;
    /**
     * Most recent check started by patternListener, kept so dismiss() can cancel it.
     */
    private LoadingView<Void, Void, Object> verifyTask;
    /**
     * Starts empty; bannerAdListener fills it from the first loaded config, and it is passed to
     * the banner binding and click tracking.
     */
    public String bannerAdKey = "";
    private NativeAd bannerNativeAd;
    private NativeAd topNativeAd;
    public String topAdKey = "";
    /**
     * Receives what=2 with packageName after a correct pattern, what=3 half a second after a Back,
     * Home or bottom-button exit, and what=4 after an ad tap.
     */
    public Handler handler = null;
    public AdItem bannerAdSource;
    /**
     * dismiss() uses it to remove the listeners registered under 11 and 16.
     */
    public AdLoader adLoader;
    public AdItem topAdSource;


    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout rootLayout;
    public TextView infoText;
    public LockPatternView patternView;
    /**
     * Null unless settings name a custom checker class; when set, PatternVerifyTask decrypts
     * storedPattern with it instead of comparing a SHA-1 string.
     */
    Encrypter patternChecker;
    /**
     * Given at construction, but every PatternVerifyTask overwrites it from settings before
     * comparing.
     */
    char[] storedPattern;
    private int mode;
    private int minWiredDots;
    /**
     * Failure counts below this schedule a reset of the grid after one second; once attempts reach
     * it, no reset is scheduled.
     */
    int maxRetries;
    private boolean showCaptcha;
    private int minDots;
    private boolean stealthMode;
    Intent intent;
    private LinearLayout bottomBack;
    private RelativeLayout patternViewLayout;
    TextView errorText;
    private LinearLayout appLauncherLayout;
    private LinearLayout appInfoLayout;
    public ImageView appIcon;
    public TextView appName;
    public BydLTS adLayout;
    public RelativeLayout topAdLayout;
    private CircleImageView topAdImage;
    private LinearLayout toolbarLayout;
    public ImageView toolbarAppIcon;
    public TextView toolbarAppName;
    private LinearLayout eggContainer;
    private AudiBlV balloonView;
    private View progressBar;

    private LinearLayout createStepLayout;
    private ImageView stepNumber;

    /**
     * Settings read here are fixed for the overlay's lifetime, except storedPattern, which each
     * check reloads; a named checker class that cannot be loaded makes construction throw
     * InvalidEncrypterException.
     */
    public AppLockOverlay(Context context, WindowManager windowManager, char[] storedPattern) {
        this.context = context;
        this.windowManager = windowManager;
        this.attached = false;
        this.storedPattern = storedPattern;
        this.minWiredDots = AlpSettings.Display.getMinWiredDots(context);
        this.maxRetries = AlpSettings.Display.getMaxRetries(context);
        this.showCaptcha = AlpSettings.Security.isAutoSavePattern(context);
        this.minDots = AlpSettings.Display.getCaptchaWiredDots(context);
        this.stealthMode = AlpSettings.Display.isStealthMode(context);

        {
            // optional custom pattern checker, loaded by class name
            char[] checkerName = AlpSettings.Security.getEncrypterClass(context);
            // A null name means no custom checker, and verification compares against the stored
            // pattern instead. Any failure to load or instantiate the named class is rethrown as
            // InvalidEncrypterException, so construction fails rather than silently falling back.
            if (checkerName != null) {
                try {
                    patternChecker = (Encrypter)
                            Class.forName(
                                    new String(checkerName),
                                    false, context.getClassLoader()
                            ).newInstance();
                } catch (Throwable t) {
                    throw new InvalidEncrypterException();
                }
            }
        }

        // Carries extras for this overlay; the retry count is put into it after each failure.
        intent = new Intent();

        rootLayout = null;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // A new LayoutParams defaults to MATCH_PARENT width and height, so the overlay fills the
        // screen and the inflated view reuses that size when added to rootLayout.
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; API 19 to 25 use
        // the toast type and older releases the system alert type.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and rootLayout can receive
        // key events.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;


        // Dismisses on Back or Home but returns false, leaving the event unconsumed.
        View.OnKeyListener onBackKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                    dismiss();
                }
                return false;
            }
        };


        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_lock_pattern, null, false);
        view.setOnKeyListener(onBackKeyListener);
        {
            CharSequence savedInfoText = null;
            if (infoText != null)
                savedInfoText = infoText.getText();

            LockPatternView.DisplayMode savedDisplayMode = null;
            if (patternView != null)
                savedDisplayMode = patternView.getDisplayMode();

            List<LockPatternView.Cell> savedPattern = null;
            if (patternView != null)
                savedPattern = patternView.getPattern();

            // Mode 0 makes every mode check show the unlock prompt; mode 1 would show an empty
            // prompt instead.
            mode = 0;
            infoText = (TextView) view.findViewById(R.id.alp_42447968_textview_info);
            patternView = (LockPatternView) view.findViewById(R.id.alp_42447968_view_lock_pattern);
            bottomBack = (LinearLayout) view.findViewById(R.id.bottom_back);
            patternViewLayout = (RelativeLayout) view.findViewById(R.id.pattern_view_layout);
            errorText = (TextView) view.findViewById(R.id.error_text);
            appLauncherLayout = (LinearLayout) view.findViewById(R.id.pattern_app_launcher_layout);
            appInfoLayout = (LinearLayout) view.findViewById(R.id.pattern_app_info_layout);
            appIcon = (ImageView) view.findViewById(R.id.pattern_app_icon);
            appName = (TextView) view.findViewById(R.id.pattern_app_name);
            adLayout = (BydLTS) view.findViewById(R.id.ad_layout);
            // Reshapes the ad card: the inner root becomes full width with a fixed height, padding
            // and background, the icon becomes square, and the action button is as tall as the
            // icon is wide.
            RelativeLayout root = (RelativeLayout) adLayout.findViewById(R.id.root);
            ImageView adIcon = (ImageView) adLayout.findViewById(R.id.whirl_ad_icon);
            TextView adButton = (TextView) adLayout.findViewById(R.id.whirl_ad_action);
            ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
            rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.app_lock_ad_height);
            root.setLayoutParams(rootLayoutParams);

            int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_10);
            root.setPadding(padding, padding, padding, padding);
            root.setBackgroundColor(context.getResources().getColor(R.color.app_lock_ad_bg));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                adButton.setBackground(context.getResources().getDrawable(R.drawable.guide_start_btn_bg));
            } else {
                adButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.guide_start_btn_bg));
            }
            ViewGroup.LayoutParams lp = adIcon.getLayoutParams();
            lp.width = context.getResources().getDimensionPixelSize(R.dimen.app_lock_ad_icon_width);
            lp.height = lp.width;
            adIcon.setLayoutParams(lp);
            adButton.setTextSize(16);
            ((RelativeLayout.LayoutParams) adButton.getLayoutParams()).height = lp.width;

            topAdLayout = (RelativeLayout) view.findViewById(R.id.top_ad_layout);
            topAdImage = (CircleImageView) view.findViewById(R.id.top_ad_img);
            toolbarLayout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
            toolbarAppIcon = (ImageView) view.findViewById(R.id.toolbar_app_icon);
            toolbarAppName = (TextView) view.findViewById(R.id.toolbar_app_name);
            eggContainer = (LinearLayout) view.findViewById(R.id.egg_container);
            balloonView = (AudiBlV) view.findViewById(R.id.balloon_view);
            progressBar = view.findViewById(R.id.alp_42447968_view_group_progress_bar);

            createStepLayout = (LinearLayout) view.findViewById(R.id.create_step_layout);
            stepNumber = (ImageView) view.findViewById(R.id.step_number);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            ViewGroup.LayoutParams plp = patternView.getLayoutParams();
            // Square grid two thirds of the screen width: a 1080 px display gives 720 x 720 px,
            // and because of integer division a 1000 px display gives 666.
            plp.width = dm.widthPixels * 2 / 3;
            plp.height = plp.width;
            patternView.setLayoutParams(plp);

            // Large and extra-large screens replace the two-thirds size with a fixed dimension.
            switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:

                    // set size for lockPatternView
                    ViewGroup.LayoutParams patternViewLayoutParams = patternView.getLayoutParams();
                    int size = context.getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);

                    patternViewLayoutParams.width = size;
                    patternViewLayoutParams.height = size;
                    patternView.setLayoutParams(patternViewLayoutParams);

                    break;
            }

            // Apply haptic feedback
            {
                // Follows the system haptic setting; a missing setting reads as 0, and any error
                // leaves feedback off.
                boolean hapticEnabled = false;
                try {
                    hapticEnabled = Settings.System.getInt(
                            context.getContentResolver(),
                            android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED, 0
                    ) != 0;
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                patternView.setTactileFeedbackEnabled(hapticEnabled);
            }

            // Other view properties
            patternView.setInStealthMode(stealthMode);
            // Every finished drawing goes from here to patternListener, which starts verification.
            patternView.setOnPatternListener(patternListener);
            if (savedPattern != null && savedDisplayMode != null)
                patternView.setPattern(savedDisplayMode, savedPattern);
            if (TextUtils.isEmpty(savedInfoText)) {
                if (mode == 1)
                    infoText.setText("");
                else infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
            } else infoText.setText(savedInfoText);
        }

        // Wraps the inflated layout so Back and Home are handled here before any child view sees
        // them.
        rootLayout = new RelativeLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                // Back or Home kills the locked app's processes, starts the home screen as a new
                // task, removes the overlay and sends what=3 after 500 ms; returning true consumes
                // the key.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    HashSet<String> pkgNames = new HashSet<>();
                    pkgNames.add(packageName);
                    MemoryManager.killProcesses(context, pkgNames);
                    Intent home = new Intent();
                    home.setAction(Intent.ACTION_MAIN);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    context.startActivity(home);
                    dismiss();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return super.onKeyDown(keyCode, event);
            }
        };
        // layoutParams still holds its default MATCH_PARENT size here, so the lock layout fills
        // rootLayout.
        rootLayout.addView(view, new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));

        // Sets up the unlock view: creation steps hidden, app launcher and toolbar shown, and the
        // pattern area on the primary theme color.
        createStepLayout.setVisibility(View.GONE);
        appLauncherLayout.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        patternViewLayout.setBackgroundResource(R.color.theme_color_primary);
        Picasso.with(context).load("pkg://" + packageName).into(toolbarAppIcon, null);
        toolbarAppName.setText(PackageHelper.getAppLabel(context, packageName));

        // Same exit as Back or Home: kill the locked app, go home, dismiss, then send what=3 after
        // 500 ms.
        bottomBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashSet<String> pkgNames = new HashSet<>();
                pkgNames.add(packageName);
                MemoryManager.killProcesses(context, pkgNames);
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                context.startActivity(home);
                dismiss();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(3, 500);
                }
            }
        });

        // With a package name, the prompt text is hidden and the app's icon and label appear
        // instead; otherwise the prompt stays visible.
        if (packageName != null && !TextUtils.isEmpty(packageName)) {
            infoText.setVisibility(View.GONE);

            Picasso.with(context).load("pkg://" + packageName).fit().into(appIcon, null);
            appName.setText(PackageHelper.getAppLabel(context, packageName));
        } else {
            infoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires bannerAdSource to be a NativeAdItem; a null source or null native ad leaves the
     * banner as it was. Otherwise the ad is bound into adLayout under 11 with bannerAdKey and
     * shown.
     */
    public final void showBannerAd() {
        if (bannerAdSource != null) {
            bannerNativeAd = ((NativeAdItem) bannerAdSource).getNativeAd();
            if (bannerNativeAd != null) {
                adLayout.bindAd(bannerNativeAd, 11, bannerAdKey);
                adLayout.setVisibility(View.VISIBLE);

                // On touch release, this kills the locked app's processes and logs the click, then
                // sends what=4 and dismisses after 500 ms. Returning false lets the ad still
                // handle the touch.
                bannerNativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                HashSet<String> pkgNames = new HashSet<>();
                                pkgNames.add(packageName);
                                MemoryManager.killProcesses(context, pkgNames);
                                AdTracker.trackAdClick(context, bannerNativeAd, 11, 1, bannerAdKey);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(4);
                                        dismiss();
                                    }
                                }, 500L);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows the top ad's icon, when it has one, in the circle image and makes topAdLayout tappable
     * for the ad; clicks are tracked under 16 with topAdKey.
     */
    public final void showTopAd() {
        if (topAdSource != null) {
            topNativeAd = ((NativeAdItem) topAdSource).getNativeAd();
            if (topNativeAd != null) {
                if (topNativeAd.getAdIcon() != null) {
                    Picasso.with(context).load(topNativeAd.getAdIcon().getUrl()).into(topAdImage, null);
                }
                topAdLayout.setVisibility(View.VISIBLE);
                // Unregistering first means every call, including after a refresh, registers
                // topAdLayout on an ad with no prior registration.
                topNativeAd.unregisterView();
                topNativeAd.registerViewForInteraction(topAdLayout);

                topNativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                HashSet<String> pkgNames = new HashSet<>();
                                pkgNames.add(packageName);
                                MemoryManager.killProcesses(context, pkgNames);
                                AdTracker.trackAdClick(context, topNativeAd, 16, 1, topAdKey);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.sendEmptyMessage(4);
                                        dismiss();
                                    }
                                }, 500L);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Removes the window only while attached, then cancels any running check and detaches both ad
     * listeners. Any exception is printed and swallowed, so the several exit paths can call this
     * freely.
     */
    public final void dismiss() {
        try {
            if (attached) {
                windowManager.removeView(rootLayout);
                attached = false;
            }
            if (verifyTask != null) verifyTask.cancel(true);
            if (adLoader != null) {
                adLoader.removeListener(11, bannerAdListener);
                adLoader.removeListener(16, topAdListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the egg as disabled; a trigger only logs an event under appslocker and egg.
     */
    private EggHelper.EggListener eggListener = new EggHelper.EggListener() {

        @Override
        public void onEggTriggered() {
            EventTracker.logEvent(context, "appslocker", "egg");
        }

        @Override
        public boolean isEggEnabled() {
            return false;
        }

        @Override
        public void onEggCancelled() {
        }
    };

    /**
     * Starting or clearing a drawing cancels any pending resetPatternTask so it cannot wipe the
     * new attempt, then restores Correct mode and the prompt.
     */
    private final LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            patternView.removeCallbacks(resetPatternTask);

            // reset title
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (mode == 1) {
                infoText.setText("");
            } else {
                infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
            }

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> chosenPattern) {
            // A null pattern starts no check; each detected pattern starts its own
            // PatternVerifyTask, bound to progressBar.
            if (chosenPattern != null) {
                // Verify pattern
                verifyTask = new PatternVerifyTask(AppLockOverlay.this, progressBar, chosenPattern);
                verifyTask.execute(new Void[0]);
            }
        }

        @Override
        public void onPatternCleared() {
            patternView.removeCallbacks(resetPatternTask);

            // reset title
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (mode == 1) {
                infoText.setText("");
            } else {
                infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

    };

    /**
     * Posted one second after a wrong pattern and removed as soon as the user interacts again.
     * Clears the cells and then reuses onPatternCleared() to restore the prompt.
     */
    final Runnable resetPatternTask = new Runnable() {

        @Override
        public void run() {
            //resets pattern view
            patternView.clearPattern();

            patternListener.onPatternCleared();
        }

    };

    /**
     * The config callback keeps the first key it finds, item 0 of group 0, and only while
     * bannerAdKey is still empty. For example, groups [[k1, k2], [k3]] set k1, and a later config
     * changes nothing.
     */
    public AdListener bannerAdListener = new AdListener() {

        @Override
        public void onConfigLoaded(AdConfig config) {
            if (TextUtils.isEmpty(bannerAdKey)) {
                if (config != null && config.groups != null && config.groups.size() > 0) {
                    AdConfig.AdGroup group = config.groups.get(0);
                    if (group != null && group.items != null && group.items.size() > 0) {
                        bannerAdKey = group.items.get(0).key;
                    }
                }
            }
        }

        @Override
        public void onAdLoaded(AdItem adItem) {
            // Loads and refreshes both replace the source and redraw the banner; failures and
            // dismissals keep the current banner.
            if (adItem != null) {
                bannerAdSource = adItem;
                showBannerAd();
            }
        }

        @Override
        public void onAdFailed() {

        }

        @Override
        public void onAdRefreshed(AdItem adItem) {
            if (adItem != null) {
                bannerAdSource = adItem;
                showBannerAd();
            }
        }

        @Override
        public void onAdDismissed() {

        }

    };

    /**
     * Follows the same pattern for the top ad, except that its config callback leaves topAdKey as
     * it is.
     */
    public AdListener topAdListener = new AdListener() {

        @Override
        public void onConfigLoaded(AdConfig config) {
            if (!TextUtils.isEmpty(topAdKey)) {

            }
        }

        @Override
        public void onAdLoaded(AdItem adItem) {
            if (adItem != null) {
                topAdSource = adItem;
                showTopAd();
            }
        }

        @Override
        public void onAdFailed() {

        }

        @Override
        public void onAdRefreshed(AdItem adItem) {
            if (adItem != null) {
                topAdSource = adItem;
                showTopAd();
            }
        }

        @Override
        public void onAdDismissed() {

        }

    };


}
