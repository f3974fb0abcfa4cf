/*
 * Shows a guide that asks for notification listener access and animates sample notifications
 * collapsing into one group. Unless opened with page_from 1, onActivityCreated waits a second,
 * makes three example icons fly up, then hands off to FinishGuideRunnable, which uses the package
 * fields and the helpers fadeInView and setJunkCountText. A click on the content or button either
 * launches the cleaner activity at once or opens the listener settings with a temporary hint
 * window over them. onActivityResult then launches the cleaner once access is on, and delayed
 * steps are posted to the shared handler.
 */
package com.quameza.clean.memory.security.speed.fruit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.NotificationAccessRunnable;
import com.quameza.clean.memory.security.speed.traffic.AccessibilityHintWindow;
import com.fw.basemodules.event.AnalyticsEvent;
import com.fw.ls.timely.event.GuideBackEvent;

public class NotificationGuideFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the page_from argument and 0 when there are no arguments. A value of 1 gives the
     * transparent layout with no animation and the ls_notify_page event name, and 2 gives
     * spam_notify_page. Any value other than 1 plays the animation on a white layout.
     */
    private int pageFrom;
    private View rootLayout;
    private View contentLayout;
    private View headLayout;
    private View backButton;
    private ImageView example1Image;
    /**
     * Package-visible so the finish-stage runnables in this package can drive these views
     * directly.
     */
    ImageView example2Image;
    ImageView example3Image;
    RelativeLayout collectGroup;
    View msgIcon1;
    View msgIcon2;
    View msgIcon3;
    TextView defaultTitleText;
    TextView msgTitleText;
    View goButton;

    TextView titleText;
    TextView descText;

    /**
     * Pixel gap added to the icon height when working out how far each example icon rises.
     */
    private int iconMargin;

    /**
     * Created with the fragment, so it posts to the looper of the thread that builds it, normally
     * the main thread; every delayed UI step here goes through it.
     */
    Handler handler = new Handler();
    /**
     * Set on the first return from settings with access enabled, so the access task and the
     * cleaner launch happen only once.
     */
    boolean launched = false;
    private AccessibilityHintWindow floatingWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_notification_cleaner_guide, container, false);

        rootLayout = rootView.findViewById(R.id.activity_notification_cleaner_guide);
        contentLayout = rootView.findViewById(R.id.content_layout);
        headLayout = rootView.findViewById(R.id.head_layout);

        backButton = rootView.findViewById(R.id.id_back);
        example1Image = (ImageView) rootView.findViewById(R.id.example_ntf_1);
        example2Image = (ImageView) rootView.findViewById(R.id.example_ntf_2);
        example3Image = (ImageView) rootView.findViewById(R.id.example_ntf_3);
        collectGroup = (RelativeLayout) rootView.findViewById(R.id.example_ntf_collect_group);
        msgIcon1 = rootView.findViewById(R.id.msg_icon_1);
        msgIcon2 = rootView.findViewById(R.id.msg_icon_2);
        msgIcon3 = rootView.findViewById(R.id.msg_icon_3);
        defaultTitleText = (TextView) rootView.findViewById(R.id.msg_title_default);
        msgTitleText = (TextView) rootView.findViewById(R.id.msg_title);
        titleText = (TextView) rootView.findViewById(R.id.title);
        descText = (TextView) rootView.findViewById(R.id.desc);
        goButton = rootView.findViewById(R.id.btn_go);
        iconMargin = getResources().getDimensionPixelSize(R.dimen.margin_8);

        // The whole content area acts like the go button; both ids share one case in onClick.
        goButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);

        Bundle arguments = getArguments();
        if (arguments != null) {
            pageFrom = arguments.getInt("page_from", 0);
        }

        if (pageFrom != 1) {
            // Heights are read inside this task, a second later, because getHeight returns 0 until
            // the views have been laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // All three icons use the first icon's height. If the icon is 100 px and the
                    // margin 10 px, icon 1 rises 110 px, icon 2 220 px and icon 3 330 px.
                    int iconHeight = example1Image.getHeight();
                    animateFallingIcon(example1Image, iconHeight + iconMargin, 1);
                    animateFallingIcon(example2Image, iconHeight + iconMargin, 2);
                    animateFallingIcon(example3Image, iconHeight + iconMargin, 3);

                    // 980 ms leaves room for the slowest icon, which ends near 832 ms, before the
                    // finish stage starts.
                    handler.postDelayed(new FinishGuideRunnable(NotificationGuideFragment.this),
                            920 + 60);
                }
            }, 1000);

            headLayout.setVisibility(View.GONE);
            rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            descText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_666666));
        } else {
            headLayout.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            descText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes the hint window when the user comes back from the settings screen; it stays null
        // until the button has been clicked once.
        if (floatingWindow != null) {
            floatingWindow.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: whether to continue depends only on the current
        // listener state.
        if (NotificationUtils.isNotificationListenerEnabled(getActivity())) {
            if (!launched) {
                launched = true;
                FragmentActivity activity = getActivity();
                // NotificationAccessRunnable runs on its own thread so this callback does not wait
                // for it; the cleaner starts right after without joining it.
                Thread t = new Thread(new NotificationAccessRunnable(activity));
                t.start();

                launchCleanerAndFinish();
            }
        }
    }

    /**
     * Needs an attached fragment. It calls getActivity to start Tiger with the
     * first_time_use_notification_clean extra set to true, to turn quiet notifications on, and to
     * finish the host activity.
     */
    private void launchCleanerAndFinish() {
        Intent cleanerIntent = new Intent(getActivity(), Tiger.class);
        cleanerIntent.putExtra("first_time_use_notification_clean", true);
        startActivity(cleanerIntent);
        NotificationUtils.setQuietNotifications(getActivity(), true);
        getActivity().finish();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.content_layout:
            case R.id.btn_go: {
                if (NotificationUtils.isNotificationListenerEnabled(getActivity())) {
                    // has notification access already, just launch cleaner
                    launchCleanerAndFinish();
                } else {
                    try {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        // Some devices have no android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, open SecuritySettings instead
                        try {
                            // If this screen is missing too, the exception is swallowed, and the
                            // hint window and event logging below still run.
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (ActivityNotFoundException e1) {
                        }
                    }
                    // A new hint window is created on every click, replacing the reference to any
                    // earlier one. The tasks below keep their own window, so each hides the one it
                    // added.
                    floatingWindow = new AccessibilityHintWindow(getActivity(), getActivity().getWindowManager());
                    final AccessibilityHintWindow hintWindow = floatingWindow;
                    // After 600 ms the hint is laid over the settings screen. The shown check
                    // prevents adding the same view twice. If addView throws, the error is dropped
                    // and the window stays marked as not showing.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // attach the hint window only once
                            try {
                                if (!hintWindow.shown) {
                                    hintWindow.windowManager.addView(hintWindow.view, hintWindow.layoutParams);
                                    hintWindow.shown = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 600);
                    // Six seconds after the click, this task hides its own window, whether or not
                    // onResume has already hidden it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hintWindow.hide();
                        }
                    }, 6000);
                    // Falls back to notify_list_page for pageFrom 0 and for any value other than 1
                    // or 2.
                    String from = "notify_list_page";
                    if (pageFrom == 1) {
                        from = "ls_notify_page";
                    } else if (pageFrom == 2) {
                        from = "spam_notify_page";
                    }
                    EventTracker.logEvent(getActivity(), from, "notify_permission");
                    de.greenrobot.event.EventBus.getDefault().post(new AnalyticsEvent("fb_mobile_level_achieved"));
                }
            }
            break;

            case R.id.id_back: {
                // Back is only announced as a GuideBackEvent on the default EventBus; this
                // fragment does not remove itself.
                de.greenrobot.event.EventBus.getDefault().post(new GuideBackEvent());
                break;
            }
        }
    }

    /**
     * Moves the view up by height times index while fading it to 0.7 alpha. Higher icons start
     * earlier and run longer. Index 2 waits (3-2)*260*1.1 = 286 ms and runs 520 ms, index 3 starts
     * at once and runs 780 ms, and index 1 waits 572 ms and runs 260 ms, so they end near 806, 780
     * and 832 ms.
     */
    private static void animateFallingIcon(View view, int height, int index) {
        ObjectAnimator jumpAnim = ObjectAnimator.ofFloat(view, "translationY", 0, -(height * index));
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, "alpha", 1, 0.7f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(jumpAnim, transAnim);
        animSet.setInterpolator(new AccelerateInterpolator());
        int delay = Float.valueOf((3 - index) * 260 * 1.1f).intValue();
        animSet.setStartDelay(delay);
        animSet.setDuration(260 * index);
        animSet.start();
    }

    /**
     * Grows the view from nothing to full size in 200 ms. The listener makes it visible only when
     * the animation starts, so a view that was hidden appears at scale 0 instead of flashing at
     * full size.
     */
    void fadeInView(final View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.setDuration(200);
        scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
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
        });

        scaleSet.start();
    }

    /**
     * Uses the singular string for a count of 1 or less and the plural one above 1, formats the
     * count into it and renders it as HTML. Delayed runnables can call this after detach, when
     * getString would throw, so it does nothing unless the fragment is added.
     */
    void setJunkCountText(int count) {
        if (isAdded()) {
            msgTitleText.setText(Html.fromHtml(getString(count > 1 ? R.string.how_many_junk_notifications : R.string.how_many_junk_notification, count)));
        }
    }

    /**
     * At the end of an animation it shows the count title with a count of 1, pops in the first
     * icon and hides the third example image, the same steps FinishGuideRunnable takes.
     */
    private Animator.AnimatorListener firstStepEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fadeInView(msgIcon1);
            msgTitleText.setVisibility(View.VISIBLE);
            defaultTitleText.setVisibility(View.GONE);
            example3Image.setVisibility(View.INVISIBLE);
            setJunkCountText(1);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Second step: pops in icon 2, sets the count to 2 and hides the second example image.
     */
    private Animator.AnimatorListener secondStepEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fadeInView(msgIcon2);
            setJunkCountText(2);
            example2Image.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Third step: pops in icon 3 and sets the count to 3. After 400 ms it slides the collected
     * group up by twice its own height over 500 ms, so a 120 px group moves 240 px, and it hides
     * the first example image.
     */
    private Animator.AnimatorListener thirdStepEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            fadeInView(msgIcon3);
            setJunkCountText(3);

            final ObjectAnimator collectionSliding = ObjectAnimator.ofFloat(collectGroup, "translationY", 0, -(collectGroup.getHeight() * 2));
            collectionSliding.setInterpolator(new AccelerateDecelerateInterpolator());
            collectionSliding.setStartDelay(400);
            collectionSliding.setDuration(500);
            collectionSliding.start();
            example1Image.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
}
