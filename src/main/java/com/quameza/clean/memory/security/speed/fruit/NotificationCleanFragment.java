/*
 * Lists stored notifications (only blocked ones when page_from is 2), lets the user open or swipe
 * away single rows, and runs a clean sequence that clears the store, animates rows out, opens a
 * result page and finishes the activity. onActivityCreated wires views, adapter, swipe handling
 * and buttons, then starts LoadNotificationsTask, whose onPostExecute fills adapter.items, sets
 * notificationCount, resets the cleaning flags and may load a banner that becomes the top row.
 * notificationCount, isCleaning and isAnimatingOut are shared by the click, swipe, reload and
 * animation paths. EventBus registration spans onCreate to onDestroy, and AggregationUpdateEvent
 * reloads the list unless a clean is running.
 */
package com.quameza.clean.memory.security.speed.fruit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BaseActivity;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.animal.TigerBL;
import com.quameza.clean.memory.security.speed.animal.TigerBk;
import com.quameza.clean.memory.security.speed.animal.TigerIf;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.AggregationUpdateEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationRuleStore;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.stats.StatsReporter;
import com.quameza.clean.memory.security.speed.traffic.YuTongRCPV;
import com.squareup.picasso.Picasso;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fw.basemodules.ad.config.AdConfig;
import com.fw.basemodules.ad.config.AdConfigManager;
import com.fw.basemodules.ad.config.AdItem;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.stats.model.StatsEvent;
import com.fw.basemodules.utils.DeviceUtils;
import com.fw.basemodules.utils.OmAsyncTask;
import com.fw.ls.timely.event.BackPressedEvent;
import com.fw.ls.timely.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NotificationCleanFragment extends Fragment {
    RecyclerView recyclerView;

    NotificationAdapter adapter;

    ItemTouchHelper itemTouchHelper;

    /**
     * Shown when page_from is not 1, while cleanAllButton is shown on page 1; both start the same
     * clean sequence but wait different times before the rows slide out.
     */
    View cleanButton;
    private View cleanAllButton;

    View contentLayout;
    private View backButton;

    private View settingButton;

    private View listLayout;
    private View progressLayout;
    private View emptyLayout;
    /**
     * Holds the rotating image and the particles; it is made visible when the rotation starts and
     * faded out by fadeOutAndFinish before the result page opens.
     */
    View animationLayout;
    YuTongRCPV particlesView;

    /**
     * Its allowVerticalScroll flag is turned off when a clean starts, so the visible positions the
     * exit step reads stay where they were.
     */
    ToggleLayoutManager layoutManager;

    /**
     * Set to the loaded list's size in onPostExecute, so it counts the guide and spam-summary rows
     * but not the ad row added later. Taps and swipes on single rows lower it, and it decides when
     * the activity ends. Example: one summary row plus 3 notifications gives 4.
     */
    private int notificationCount;
    private View rootView;
    ImageView rotateImageView;
    private View reminderLayout;
    private View headLayout;

    /**
     * Slide-out animations for the rows that were visible when the exit step ran, in top-to-bottom
     * order. Only the last one gets the listener that empties the list, and onDestroy cancels all
     * of them.
     */
    List<Animation> exitAnimators;

    /**
     * Repeating tick that moves the particles; any previous one is cancelled and replaced each
     * time the particle step runs.
     */
    ValueAnimator particleAnimator;
    ObjectAnimator rotateAnimator;
    ObjectAnimator alphaAnimator;
    private ObjectAnimator fadeOutAnimator;

    /**
     * Set by either clean button and reset only in onPostExecute. While it is true, the clean
     * buttons, row taps and EventBus reloads do nothing.
     */
    boolean isCleaning;
    /**
     * Makes the delayed exit step animate the rows and start fadeOutAndFinish at most once per
     * load; it is reset together with isCleaning in onPostExecute.
     */
    boolean isAnimatingOut;
    /**
     * Set when a single row removes a stored notification. onDestroy posts AggregationEvent
     * only when this is true.
     */
    private boolean hasRemovedItems;

    /**
     * Created again on each non-empty load in onPostExecute. The banner row's holder adds it to
     * its container the first time that holder is bound.
     */
    private AdView bannerAdView;
    /**
     * Read from the IsFirstTimeUse argument. When true, the list starts with a guide row and no
     * banner is requested.
     */
    private boolean isFirstTimeUse = false;
    /**
     * Whether NotificationRuleStore reports rule support. It controls the spam mark on aggregated
     * rows and the info entry on ordinary rows.
     */
    private boolean showSpamMark;

    /**
     * From the page_from argument, default 0. Value 1 selects the lock-screen look: transparent
     * background, header, clean-all button, no options menu and no rotate or particle animation.
     * Value 2 shows the reminder, lists and clears only blocked notifications. Other values give
     * the plain list page.
     */
    int pageFrom;

    /**
     * Pixel size of the particle area. The particle centre and radius are half of it and both
     * start ranges a quarter; for example, 200 px gives centre (100, 100), radius 100 and ranges
     * of 50.
     */
    int particlesHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers so that onEventMainThread receives AggregationUpdateEvent; the matching
        // unregister is the last step of onDestroy.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Without this, onCreateOptionsMenu would not be called; that method adds a menu only when
        // page_from is not 1.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_notifications_clean, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.notifications_list);
        cleanButton = view.findViewById(R.id.clean_btn);
        reminderLayout = view.findViewById(R.id.reminder_layout);
        cleanAllButton = view.findViewById(R.id.clean_all_btn);
        rootView = view.findViewById(R.id.root_view);
        headLayout = view.findViewById(R.id.head_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        backButton = view.findViewById(R.id.id_back);
        settingButton = view.findViewById(R.id.id_setting);
        listLayout = view.findViewById(R.id.list_layout);
        progressLayout = view.findViewById(R.id.progress_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        animationLayout = view.findViewById(R.id.animation_layout);
        particlesView = (YuTongRCPV) view.findViewById(R.id.particles_view);
        rotateImageView = (ImageView) view.findViewById(R.id.rotate_img);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        particlesHeight = getResources().getDimensionPixelSize(R.dimen.notification_clean_particles_height);

        showSpamMark = NotificationRuleStore.hasRuleSupport(getActivity());

        // Without arguments the defaults stay in place: not a first-time use, and page_from 0, the
        // plain list page.
        Bundle args = getArguments();
        if (args != null) {
            isFirstTimeUse = args.getBoolean("IsFirstTimeUse", false);
            pageFrom = args.getInt("page_from", 0);
        }

        // Page 1 has transparent backgrounds, the header and the clean-all button. Every other
        // page uses white backgrounds and the floating clean button.
        if (pageFrom != 1) {
            headLayout.setVisibility(View.GONE);
            cleanAllButton.setVisibility(View.GONE);
            cleanButton.setVisibility(View.VISIBLE);

            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            headLayout.setVisibility(View.VISIBLE);
            cleanAllButton.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.GONE);

            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            emptyLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

            // Applies the navigation bar height as the content's bottom margin on the first layout
            // pass. The listener then removes itself, because setLayoutParams triggers another
            // layout that would call it again.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int bottomPadding = ScreenUtils.getNavigationBarHeight(getContext());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                    if (params != null) {
                        params.bottomMargin = bottomPadding;
                        contentLayout.setLayoutParams(params);
                    }
                    DeviceUtils.removeOnGlobalLayoutListener(contentLayout.getViewTreeObserver(), this);
                }
            });
        }

        // The reminder strip appears only on the spam page.
        reminderLayout.setVisibility(pageFrom == 2 ? View.VISIBLE : View.GONE);

        layoutManager = new ToggleLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);
        // The callback is built on the adapter, whose onItemDismiss handles a dismissed row. The
        // helper is detached when a clean starts so no row can be dismissed during the animation.
        a.a.a.a.SimpleItemTouchHelperCallback callback = new a.a.a.a.SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Clean sequence: lock the list, start the rotate and particle effects off page 1, clear
        // the store, then after 3000 ms slide the visible rows out and hand off to
        // fadeOutAndFinish.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of isCleaning, repeated taps do nothing until onPostExecute resets it.
                if (!isCleaning) {
                    cleanButton.setVisibility(View.GONE);
                    isCleaning = true;
                    // Detaching swipes and locking scrolling keep the rows and their visible
                    // positions fixed until the exit step reads them.
                    itemTouchHelper.attachToRecyclerView(null);
                    layoutManager.allowVerticalScroll = false;
                    if (pageFrom != 1) {
                        // One full turn every 600 ms, repeating without end after a 350 ms delay;
                        // only onDestroy cancels it. Its start callback shows the animation layout
                        // and fades the image in from 0.2 to 1 alpha over 600 ms.
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 360);
                        rotateAnimator.setStartDelay(350L);
                        rotateAnimator.setDuration(600L);
                        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                animationLayout.setVisibility(View.VISIBLE);
                                alphaAnimator = ObjectAnimator.ofFloat(rotateImageView, "alpha", 0.2f, 1f).setDuration(600L);
                                alphaAnimator.start();
                                rotateImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        rotateAnimator.start();

                        // After 500 ms the particle effect is set up and started. The isAdded()
                        // check skips it if the fragment was detached during the wait.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    // Cancelling the previous tick first leaves only one animator
                                    // moving the particles.
                                    if (particleAnimator != null) {
                                        particleAnimator.cancel();
                                        particleAnimator = null;
                                    }
                                    particlesView.centerX = particlesHeight / 2;
                                    particlesView.centerY = particlesHeight / 2;
                                    particlesView.radius = particlesHeight / 2;
                                    particlesView.setColor(getResources().getColor(R.color.particle_color));
                                    particlesView.setParticlesCount(10);
                                    particlesView.setMinStep(16);
                                    particlesView.setStartAlpha(200);
                                    particlesView.setOutStartRange(particlesHeight / 4);
                                    particlesView.setInOutStartRange(particlesHeight / 4);
                                    particlesView.setAlphaStep(0);
                                    particlesView.setAngleStep(0.);
                                    particlesView.setParticleRadiusSingle(2);
                                    // The new set is filled until it holds particlesCount entries,
                                    // which is 10 after the setter above. An element the set
                                    // treats as a duplicate only costs one more createParticle
                                    // call.
                                    particlesView.particles = new HashSet<YuTongRCPV.Particle>(particlesView.particlesCount);
                                    while (particlesView.particles.size() < particlesView.particlesCount) {
                                        particlesView.particles.add(particlesView.createParticle());
                                    }
                                    // A 0-to-1 int animator of 6 ms that repeats without end, used
                                    // only as a tick. Its values are ignored and the work happens
                                    // in onAnimationRepeat.
                                    particleAnimator = ValueAnimator.ofInt(0, 1);
                                    particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                    particleAnimator.setDuration(6L);
                                    particleAnimator.setInterpolator(new LinearInterpolator());
                                    particleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            particlesView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {
                                            // Move each particle toward the center and replace those that reached it
                                            YuTongRCPV particleView = particlesView;
                                            // removedCount records how many particles reached the
                                            // centre during this tick, and the same number is
                                            // created after the loop. Adding to the set while
                                            // iterating it would break the iterator.
                                            particleView.removedCount = 0;
                                            Iterator<YuTongRCPV.Particle> iterator = particleView.particles.iterator();
                                            while (iterator.hasNext()) {
                                                YuTongRCPV.Particle particle = iterator.next();
                                                // Each tick moves a particle step pixels inward.
                                                // Example: distance 40 with step 16 becomes 24, then
                                                // 8, then -8, and at that point the particle is
                                                // removed.
                                                int distance = particle.distance - particle.step;
                                                int alpha = particle.alpha - particleView.alphaStep;
                                                double angle = particle.angle;
                                                if (distance <= 0) {
                                                    iterator.remove();
                                                    particleView.removedCount++;
                                                    continue;
                                                }
                                                double newAngle = angle + particleView.angleStep;
                                                int x;
                                                int y;
                                                // The quadrant sets the signs, and screen y grows
                                                // downward, so the top quadrants subtract the sine
                                                // term. Example: centre (100, 100), angle pi/2 and
                                                // distance 24 in TOP_RIGHT give (100, 76). The else
                                                // branch covers the remaining quadrant and adds both
                                                // terms.
                                                if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_RIGHT) {
                                                    x = (int) (particleView.centerX + Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY - Math.sin(newAngle) * distance);
                                                } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_LEFT) {
                                                    x = (int) (particleView.centerX - Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY - Math.sin(newAngle) * distance);
                                                } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.BOTTOM_LEFT) {
                                                    x = (int) (particleView.centerX - Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY + Math.sin(newAngle) * distance);
                                                } else {
                                                    x = (int) (particleView.centerX + Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY + Math.sin(newAngle) * distance);
                                                }
                                                particle.x = x;
                                                particle.y = y;
                                                particle.distance = distance;
                                                particle.alpha = alpha;
                                                particle.angle = newAngle;
                                            }
                                            while (particleView.removedCount > 0) {
                                                particleView.particles.add(particleView.createParticle());
                                                particleView.removedCount--;
                                            }
                                            // postInvalidate schedules a redraw with the new
                                            // positions.
                                            particleView.postInvalidate();
                                        }
                                    });
                                    particleAnimator.start();
                                }
                            }
                        }, 500L);
                    }
                    // Starts the same AdLoader call that onItemDismiss makes before it opens the
                    // result page.
                    AdLoader adLoader = new AdLoader(getActivity(), 1);
                    adLoader.load();
                    // The spam page clears only blocked notifications and other pages clear all of
                    // them. The rows on screen stay until the exit animation ends.
                    if (pageFrom == 2) {
                        NotificationUtils.clearBlockedNotifications(getActivity());
                    } else {
                        NotificationUtils.clearAll(getActivity());
                    }

                    // After 3000 ms the exit step runs on the UI thread. Both this runnable and
                    // the inner one check isAdded(), because the fragment may have been removed
                    // during the wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isAnimatingOut stops a second exit step from animating
                                        // the rows again before onPostExecute resets it.
                                        if (!isAnimatingOut && isAdded()) {
                                            isAnimatingOut = true;

                                            exitAnimators = new ArrayList<Animation>();
                                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                                            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                            // Subtracting the first visible position turns a
                                            // visible position into a child index, which holds
                                            // because scrolling is locked. Row k starts after k ×
                                            // 200 ms and lasts 200 ms; with 4 visible rows, the
                                            // last starts at 600 ms and ends at 800 ms.
                                            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                                                View listItem = recyclerView.getChildAt(i - firstVisiblePosition);
                                                if (listItem != null) {
                                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                                                    animation.setDuration(200L);
                                                    animation.setStartOffset((i - firstVisiblePosition) * 200L);
                                                    exitAnimators.add(animation);
                                                    listItem.startAnimation(animation);
                                                }
                                            }

                                            int lastIndex;
                                            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    adapter.clearItems();
                                                    adapter.notifyDataSetChanged();
                                                    fadeOutAndFinish();
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }
                                            };

                                            // Only the animation that starts last gets the
                                            // listener, so the list is cleared and
                                            // fadeOutAndFinish runs once, after every row has slid
                                            // out. If no row was animated, for example on an empty
                                            // list, the same finish runs at once.
                                            lastIndex = exitAnimators.size();
                                            if (lastIndex > 0) {
                                                exitAnimators.get(lastIndex - 1).setAnimationListener(animationListener);
                                            } else {
                                                adapter.clearItems();
                                                adapter.notifyDataSetChanged();
                                                fadeOutAndFinish();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 3000L);

                    // Posted after isCleaning is set, so this fragment's own onEventMainThread
                    // ignores it and does not reload the list during the clean.
                    de.greenrobot.event.EventBus.getDefault().post(new AggregationUpdateEvent());
                    EventTracker.logEvent(getActivity(), getPageName(), "clean_all");
                }
            }
        });

        // Same sequence as cleanButton, with an extra isAdded() check and a 500 ms wait instead of
        // 3000 ms before the rows slide out. This button is the one shown when page_from is 1,
        // where the rotate and particle steps are skipped.
        cleanAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCleaning && isAdded()) {
                    cleanButton.setVisibility(View.GONE);
                    isCleaning = true;
                    itemTouchHelper.attachToRecyclerView(null);
                    layoutManager.allowVerticalScroll = false;
                    if (pageFrom != 1) {
                        rotateAnimator = ObjectAnimator.ofFloat(rotateImageView, "rotation", 0, 360);
                        rotateAnimator.setStartDelay(350L);
                        rotateAnimator.setDuration(600L);
                        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        rotateAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                animationLayout.setVisibility(View.VISIBLE);
                                alphaAnimator = ObjectAnimator.ofFloat(rotateImageView, "alpha", 0.2f, 1f).setDuration(600L);
                                alphaAnimator.start();
                                rotateImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        rotateAnimator.start();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    if (particleAnimator != null) {
                                        particleAnimator.cancel();
                                        particleAnimator = null;
                                    }
                                    particlesView.centerX = particlesHeight / 2;
                                    particlesView.centerY = particlesHeight / 2;
                                    particlesView.radius = particlesHeight / 2;
                                    particlesView.setColor(getResources().getColor(R.color.particle_color));
                                    particlesView.setParticlesCount(10);
                                    particlesView.setMinStep(16);
                                    particlesView.setStartAlpha(200);
                                    particlesView.setOutStartRange(particlesHeight / 4);
                                    particlesView.setInOutStartRange(particlesHeight / 4);
                                    particlesView.setAlphaStep(0);
                                    particlesView.setAngleStep(0.);
                                    particlesView.setParticleRadiusSingle(2);
                                    particlesView.particles = new HashSet<YuTongRCPV.Particle>(particlesView.particlesCount);
                                    while (particlesView.particles.size() < particlesView.particlesCount) {
                                        particlesView.particles.add(particlesView.createParticle());
                                    }
                                    particleAnimator = ValueAnimator.ofInt(0, 1);
                                    particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                    particleAnimator.setDuration(6L);
                                    particleAnimator.setInterpolator(new LinearInterpolator());
                                    particleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                            particlesView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {
                                            // Move each particle toward the center and replace those that reached it
                                            YuTongRCPV particleView = particlesView;
                                            particleView.removedCount = 0;
                                            Iterator<YuTongRCPV.Particle> iterator = particleView.particles.iterator();
                                            while (iterator.hasNext()) {
                                                YuTongRCPV.Particle particle = iterator.next();
                                                int distance = particle.distance - particle.step;
                                                int alpha = particle.alpha - particleView.alphaStep;
                                                double angle = particle.angle;
                                                if (distance <= 0) {
                                                    iterator.remove();
                                                    particleView.removedCount++;
                                                    continue;
                                                }
                                                double newAngle = angle + particleView.angleStep;
                                                int x;
                                                int y;
                                                if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_RIGHT) {
                                                    x = (int) (particleView.centerX + Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY - Math.sin(newAngle) * distance);
                                                } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_LEFT) {
                                                    x = (int) (particleView.centerX - Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY - Math.sin(newAngle) * distance);
                                                } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.BOTTOM_LEFT) {
                                                    x = (int) (particleView.centerX - Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY + Math.sin(newAngle) * distance);
                                                } else {
                                                    x = (int) (particleView.centerX + Math.cos(newAngle) * distance);
                                                    y = (int) (particleView.centerY + Math.sin(newAngle) * distance);
                                                }
                                                particle.x = x;
                                                particle.y = y;
                                                particle.distance = distance;
                                                particle.alpha = alpha;
                                                particle.angle = newAngle;
                                            }
                                            while (particleView.removedCount > 0) {
                                                particleView.particles.add(particleView.createParticle());
                                                particleView.removedCount--;
                                            }
                                            particleView.postInvalidate();
                                        }
                                    });
                                    particleAnimator.start();
                                }
                            }
                        }, 500L);
                    }
                    AdLoader adLoader = new AdLoader(getActivity(), 1);
                    adLoader.load();
                    if (pageFrom == 2) {
                        NotificationUtils.clearBlockedNotifications(getActivity());
                    } else {
                        NotificationUtils.clearAll(getActivity());
                    }
                    // Only 500 ms pass here before the exit step, so the rows leave soon after the
                    // store is cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAnimatingOut && isAdded()) {
                                        isAnimatingOut = true;

                                        exitAnimators = new ArrayList<Animation>();
                                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                                        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                                            View listItem = recyclerView.getChildAt(i - firstVisiblePosition);
                                            if (listItem != null) {
                                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
                                                animation.setDuration(200L);
                                                animation.setStartOffset((i - firstVisiblePosition) * 200L);
                                                exitAnimators.add(animation);
                                                listItem.startAnimation(animation);
                                            }
                                        }

                                        int lastIndex;
                                        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                adapter.clearItems();
                                                adapter.notifyDataSetChanged();
                                                fadeOutAndFinish();
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        };

                                        lastIndex = exitAnimators.size();
                                        if (lastIndex > 0) {
                                            exitAnimators.get(lastIndex - 1).setAnimationListener(animationListener);
                                        } else {
                                            adapter.clearItems();
                                            adapter.notifyDataSetChanged();
                                            fadeOutAndFinish();
                                        }
                                    }
                                }
                            });
                        }
                    }, 500L);

                    de.greenrobot.event.EventBus.getDefault().post(new AggregationUpdateEvent());
                    EventTracker.logEvent(getActivity(), getPageName(), "clean_all");
                }
            }
        });

        // If the host activity is a Tiger, it is cast to BaseActivity and popped or finished.
        // Otherwise a BackPressedEvent is posted on EventBus for its listeners.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    if (getActivity() instanceof Tiger) {
                        ((BaseActivity) getActivity()).popBackStackOrFinish();
                    } else {
                        de.greenrobot.event.EventBus.getDefault().post(new BackPressedEvent());
                    }
                }
            }
        });

        // Opens TigerBL, the same screen as the menu's setting item.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    startActivity(new Intent(getActivity(), TigerBL.class));
                }
            }
        });

        // The first load starts only after the adapter and layouts above exist, since
        // onPostExecute writes to them.
        loadNotifications();
    }

    /**
     * Each call starts a new task. Loads come from here at setup and from onEventMainThread on
     * later updates.
     */
    private void loadNotifications() {
        new LoadNotificationsTask().execute(new Void[0]);
    }

    /**
     * The view holder for non-ad rows. onItemSelected() and onItemClear() switch item_layout
     * between two background drawables.
     */
    static final class NotificationViewHolder extends RecyclerView.ViewHolder implements a.a.a.a.ItemTouchHelperViewHolder {

        View itemView;

        View itemLayout;

        View contentLayout;

        TextView titleView;

        TextView subtitleView;

        TextView timeView;
        ImageView appIconView;
        TextView adActionView;
        View guideIconLayout;
        View infoEntryLayout;
        ImageView infoEntryIcon;
        View spamMark;

        ImageView arrowIcon;

        /**
         * Looks up each child view once, so binding only has to set their state.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            itemLayout = itemView.findViewById(R.id.item_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            timeView = (TextView) itemView.findViewById(R.id.time);
            appIconView = (ImageView) itemView.findViewById(R.id.app_icon);
            adActionView = (TextView) itemView.findViewById(R.id.ad_action);
            guideIconLayout = itemView.findViewById(R.id.guide_icon_layout);
            infoEntryLayout = itemView.findViewById(R.id.notify_info_entry);
            infoEntryIcon = (ImageView) itemView.findViewById(R.id.notify_info_entry_icon);
            spamMark = itemView.findViewById(R.id.spam_mark);
            arrowIcon = (ImageView) itemView.findViewById(R.id.id_arrow);
        }

        @Override
        public void onItemSelected() {
            itemLayout.setBackgroundResource(R.drawable.lock_notify_bg_p);
        }

        @Override
        public void onItemClear() {
            itemLayout.setBackgroundResource(R.drawable.lock_notify_item_bg);
        }

    }

    /**
     * Holds NotificationEntry rows of four kinds, told apart by notificationKey and silent: the
     * guide row, the silent spam summary, the ad row and ordinary notifications. Rows arrive from
     * onPostExecute and the banner's onAdLoaded, and leave through taps, swipes or clearItems.
     */
    public final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements a.a.a.a.ItemTouchHelperAdapter {
        /**
         * Created with the adapter and only changed in place, never reassigned.
         */
        List<NotificationEntry> items = new ArrayList<NotificationEntry>();

        /**
         * Returns 1 for the ad row and 0 for all other rows, and onCreateViewHolder uses the
         * banner holder for any type other than 0. On an empty list the superclass call returns 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (items != null && items.size() > 0) {
                NotificationEntry notificationEntry = items.get(position);
                if (notificationEntry != null) {
                    return "SSSS_AD_ITEM_KEY".equals(notificationEntry.notificationKey) ? 1 : 0;
                }
            }

            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View itemView;

            // Page 1 uses the lock-screen item layout. Inflating with a null parent means the item
            // root's XML layout params are not applied.
            if (viewType == 0) {
                itemView = View.inflate(parent.getContext(), pageFrom == 1 ? R.layout.lockscreen_notification_list_item : R.layout.notification_list_item, null);
                holder = new NotificationViewHolder(itemView);
            } else {
                itemView = View.inflate(parent.getContext(), R.layout.banner_container, null);
                holder = new BannerViewHolder(itemView);
            }

            return holder;
        }

        /**
         * Recycled holders keep state from earlier rows, so each branch sets the visibility of
         * every optional view it relies on, including the ones it hides.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final NotificationEntry info = items.get(position);
            if (info != null) {
                if (holder instanceof NotificationViewHolder) {
                    final NotificationViewHolder vh = (NotificationViewHolder) holder;

                    // The guide row shows a fixed two-line message with the aggregation icon and
                    // the current post time. Its click listener is empty, so taps do nothing.
                    if (info.notificationKey != null && info.notificationKey.equals("SSSS_GUIDE_ITEM_KEY")) {
                        vh.titleView.setSingleLine(false);
                        vh.titleView.setMaxLines(2);
                        vh.titleView.setText(R.string.notification_guide_msg);
                        vh.subtitleView.setVisibility(View.GONE);
                        vh.timeView.setVisibility(View.VISIBLE);
                        vh.timeView.setText(FormatUtils.formatTime(info.postTime));
                        vh.appIconView.setImageResource(R.drawable.ic_notify_aggregation);
                        vh.appIconView.setTag("SSSS_GUIDE_ITEM_KEY");
                        vh.guideIconLayout.setVisibility(View.VISIBLE);
                        vh.adActionView.setVisibility(View.GONE);
                        vh.spamMark.setVisibility(View.GONE);
                        vh.infoEntryLayout.setVisibility(View.GONE);
                        vh.arrowIcon.setVisibility(View.GONE);
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else if (info.silent) {
                        // The silent entry is the spam summary from buildNotificationList. Its
                        // title is the spam string, its subtitle is the newest blocked
                        // notification's title, and a tap opens TigerBk.
                        vh.guideIconLayout.setVisibility(View.GONE);
                        vh.adActionView.setVisibility(View.GONE);
                        vh.spamMark.setVisibility(View.GONE);
                        vh.infoEntryLayout.setVisibility(View.GONE);
                        vh.timeView.setVisibility(View.GONE);
                        vh.titleView.setSingleLine(true);
                        vh.arrowIcon.setVisibility(View.VISIBLE);
                        vh.arrowIcon.setImageResource(pageFrom == 1 ? R.drawable.ic_arrow : R.drawable.ic_arrow_gray);
                        vh.appIconView.setImageResource(R.drawable.ic_spam_notification);
                        vh.titleView.setText(R.string.spam);
                        vh.subtitleView.setVisibility(View.VISIBLE);
                        vh.subtitleView.setText(info.title);
                        vh.adActionView.setVisibility(View.GONE);
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), TigerBk.class));
                                EventTracker.logEvent(getActivity(), getPageName(), "spam_enrty");
                            }
                        });
                    } else {
                        vh.arrowIcon.setVisibility(View.GONE);
                        vh.guideIconLayout.setVisibility(View.GONE);
                        vh.adActionView.setVisibility(View.GONE);
                        vh.timeView.setVisibility(View.VISIBLE);
                        vh.titleView.setSingleLine(true);
                        vh.titleView.setText(info.title);
                        vh.subtitleView.setVisibility(View.VISIBLE);
                        vh.subtitleView.setText(info.description);
                        vh.timeView.setText(FormatUtils.formatTime(info.postTime));
                        Picasso.with(NotificationCleanFragment.this.getActivity()).load("pkg://" + info.packageName).noPlaceholder().into(vh.appIconView, null);
                        // The spam mark needs both rule support and an aggregated entry.
                        vh.spamMark.setVisibility(showSpamMark && info.type == NotificationEntry.TYPE_AGGREGATE ? View.VISIBLE : View.GONE);
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The range check keeps items.remove valid if the list has shrunk
                                // since this row was bound. Example: with notificationCount 3, a
                                // tap opens the notification, removes the row, lowers the count to
                                // 2 and broadcasts the new size.
                                if (!isCleaning && position <= items.size() - 1) {
                                    // The last argument is true on this tap path and false on the
                                    // swipe path in onItemDismiss.
                                    NotificationUtils.clickNotification(getActivity(), info.packageName, info.rowId, info.notificationId, info.postTime, true);
                                    hasRemovedItems = true;
                                    items.remove(position);
                                    notificationCount--;
                                    notifyDataSetChanged();
                                    if (isAdded()) {
                                        // The broadcast size counts every remaining row, including
                                        // any ad or guide row.
                                        getActivity().sendBroadcast(new Intent("com.fw.ls.timely.action.REFRESH_NOTIFY_COUNT").putExtra("count", items.size()));
                                    }
                                    // When the last counted row is tapped away, the activity
                                    // finishes without the result page that the swipe path opens.
                                    if (notificationCount == 0) {
                                        getActivity().finish();
                                    }
                                }
                            }
                        });
                        // The info entry is shown only with rule support. It opens TigerIf with
                        // the entry as the info extra, which requires NotificationEntry to be
                        // Serializable or Parcelable.
                        vh.infoEntryLayout.setVisibility(showSpamMark ? View.VISIBLE : View.GONE);
                        vh.infoEntryLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), TigerIf.class)
                                        .putExtra("info", info));
                                EventTracker.logEvent(getActivity(), getPageName(), "info_entry");
                            }
                        });
                    }
                } else if (holder instanceof BannerViewHolder) {
                    // The shared bannerAdView is added only on a holder's first bind. A View can
                    // have just one parent, and later binds of the same holder keep the banner
                    // that is already there.
                    BannerViewHolder bvh = (BannerViewHolder) holder;
                    if (bvh.bannerAd == null) {
                        bvh.bannerAd = bannerAdView;
                        bvh.bannerContainer.addView(bvh.bannerAd);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Only empties the list; callers then call notifyDataSetChanged, as onPostExecute and the
         * exit step do.
         */
        public void clearItems() {
            items.clear();
        }

        /**
         * Swipe path. Guide and ad rows are just removed. Any other row is reported through
         * clickNotification with false, and hasRemovedItems is set.
         */
        @Override
        public void onItemDismiss(int position) {
            final NotificationEntry info = items.get(position);
            if (info.notificationKey == null || !(info.notificationKey.equals("SSSS_GUIDE_ITEM_KEY") || info.notificationKey.equals("SSSS_AD_ITEM_KEY"))) {
                NotificationUtils.clickNotification(getActivity(), info.packageName, info.rowId, info.notificationId, info.postTime, false);
                hasRemovedItems = true;
            }
            items.remove(position);
            notifyDataSetChanged();
            if (isAdded()) {
                getActivity().sendBroadcast(new Intent("com.fw.ls.timely.action.REFRESH_NOTIFY_COUNT").putExtra("count", items.size()));
            }

            // The ad row is not counted in notificationCount.
            if ("SSSS_AD_ITEM_KEY".equals(info.notificationKey)) {
                return;
            }
            // A count of 1 means the swiped row was the last counted one: an ad load starts, the
            // result page opens with count 1 and the activity finishes, with no decrement.
            // Otherwise the count drops, for example from 3 to 2.
            if (notificationCount == 1) {
                AdLoader adLoader = new AdLoader(getActivity(), 1);
                adLoader.load();

                if (isAdded()) {
                    FormatUtils.showResultPage(getActivity(), notificationCount, "PAGE_NOTIFICATION_CLEAN", true);
                    getActivity().finish();
                }
            } else {
                notificationCount--;
            }
        }
    }

    /**
     * Linear layout manager whose vertical scrolling can be switched off. Both clean paths switch
     * it off, and nothing in this class switches it back on.
     */
    final class ToggleLayoutManager extends LinearLayoutManager {
        boolean allowVerticalScroll = true;

        public ToggleLayoutManager(Context context) {
            super(context);
        }

        /**
         * Scrolling is allowed only when the flag is on and the base manager allows it.
         */
        @Override
        public boolean canScrollVertically() {
            return allowVerticalScroll && super.canScrollVertically();
        }
    }

    /**
     * Works through OmAsyncTask's hooks: onPreExecute shows the progress layout, doInBackground
     * builds the list, and onPostExecute shows it or the empty layout.
     */
    final class LoadNotificationsTask extends OmAsyncTask {
        @Override
        protected List<NotificationEntry> doInBackground(Object[] params) {
            List<NotificationEntry> notificationList = null;

            // A detached fragment yields null, which onPostExecute counts as an empty list if the
            // fragment is attached again by then.
            if (!isAdded()) {
                return null;
            }

            // The spam page lists only blocked notifications, with no guide or summary row; a null
            // query result leaves the list empty.
            if (pageFrom == 2) {
                notificationList = new ArrayList<NotificationEntry>();
                List<NotificationEntry> blockedNotificationList = NotificationQueries.getBlockedNotifications(getActivity());
                if (blockedNotificationList != null) {
                    notificationList.addAll(blockedNotificationList);
                }
            } else {
                notificationList = buildNotificationList();
            }
            return notificationList;
        }

        @Override
        protected void onPostExecute(Object result) {
            List<NotificationEntry> notifications = (List<NotificationEntry>) result;
            if (!isAdded()) {
                return;
            }

            // A null result counts as 0, which shows the empty layout.
            notificationCount = (notifications == null) ? 0 : notifications.size();

            progressLayout.setVisibility(View.GONE);
            if (notificationCount == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                // The adapter's list is refilled in place, which also drops any ad row left from
                // an earlier load.
                adapter.clearItems();
                adapter.items.addAll(notifications);
                adapter.notifyDataSetChanged();
            }

            // Resetting both flags lets a clean run again after a reload.
            isCleaning = false;
            isAnimatingOut = false;

            if (notifications != null) {
                if (notifications != null && notifications.size() > 0) {
                    // A banner is requested only for a non-empty list and only when this is not a
                    // first-time use.
                    if (!isFirstTimeUse) {
                        if (isAdded()) {
                            // Looks up ad position 19 and takes the placement id of the first item
                            // whose source is 1, scanning groups in order. The labeled break
                            // leaves both loops at the first match, and with no match the id stays
                            // null.
                            AdConfig adConfig = AdConfigManager
                                    .getAdConfig(getContext(), 19, null);
                            String fanPlacementId = null;
                            if (adConfig != null && adConfig.groups != null) {
                                loop:
                                for (AdConfig.AdGroup adGroup : adConfig.groups) {
                                    for (AdItem adItem : adGroup.items) {
                                        if (adItem.source == 1) {
                                            fanPlacementId = adItem.placementId;
                                            break loop;
                                        }
                                    }
                                }
                            }

                            // A new banner view is created on each load and replaces the earlier
                            // one in the field.
                            bannerAdView = new AdView(getActivity(), fanPlacementId, AdSize.BANNER_HEIGHT_50);
                            final String finalFanPlacementId = fanPlacementId;
                            bannerAdView.setAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    List<NotificationEntry> items = adapter.items;
                                    // Inserts the ad entry at the top unless the list is empty or
                                    // already starts with it, so repeated loads of the same banner
                                    // do not stack ad rows.
                                    if (items.size() > 0 && (items.get(0).notificationKey == null
                                            || !items.get(0).notificationKey.equals("SSSS_AD_ITEM_KEY"))) {
                                        items.add(0, createAdEntry());
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                // Reports the impression with the same position 19, source 1 and
                                // placement id that were used to choose the ad.
                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    StatsEvent statsEvent = new StatsEvent();
                                    statsEvent.positionId = 19;
                                    statsEvent.source = 1;
                                    statsEvent.placementId = finalFanPlacementId;
                                    statsEvent.action = 0;
                                    StatsReporter.report(getActivity(), statsEvent);
                                }
                            });
                            bannerAdView.loadAd();
                        }
                    }
                }
            }
        }

        /**
         * The progress layout stays visible until onPostExecute hides it.
         */
        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * The ad entry carries only its key, which getItemViewType uses to choose the banner
         * holder.
         */
        private NotificationEntry createAdEntry() {
            NotificationEntry adEntry = new NotificationEntry();
            adEntry.notificationKey = "SSSS_AD_ITEM_KEY";
            return adEntry;
        }

        /**
         * Builds the list in this order: the guide row on first-time use, then one silent summary
         * for all blocked or aggregated rows, then the unblocked notifications sorted. Any
         * exception ends the build and returns what was gathered up to that point.
         */
        private List<NotificationEntry> buildNotificationList() {
            List<NotificationEntry> notificationList = new ArrayList<NotificationEntry>();

            int spamCount = 0;

            // The guide row's postTime is the current time, so it shows when the list was built.
            if (isFirstTimeUse) {
                NotificationEntry guideItem = new NotificationEntry();
                guideItem.notificationKey = "SSSS_GUIDE_ITEM_KEY";
                guideItem.postTime = System.currentTimeMillis();
                notificationList.add(guideItem);
            }

            try {
                Context context = NotificationCleanFragment.this.getActivity();
                NotificationEntry spamEntry = null;
                if (context != null) {
                    // Matches rows blocked by notification or by app, or aggregated, newest first,
                    // so the summary title comes from the newest match. Example: 5 matches give
                    // one summary row whose rowCount is 5.
                    String where = "block = 1 OR appblock = 1 OR type = " + NotificationEntry.TYPE_AGGREGATE;
                    String orderBy = "time DESC";
                    Cursor cursor = context.getContentResolver().query(NotificationProvider.contentUri, null, where, null, orderBy);
                    if (cursor != null) {
                        try {
                            // An empty cursor leaves spamEntry null, so no summary row is added.
                            if (cursor.moveToFirst()) {
                                // The summary entry is marked silent so the adapter draws it as
                                // the spam row. Its rowCount field carries the number of
                                // matching rows.
                                spamEntry = new NotificationEntry();
                                spamEntry.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                                spamEntry.silent = true;
                                spamEntry.rowCount = cursor.getCount();
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }

                // spamCount stays 0 when there is no summary row.
                if (spamEntry != null) {
                    notificationList.add(spamEntry);
                    spamCount = spamEntry.rowCount;
                }

                List<NotificationEntry> normalNotifications = NotificationQueries.getUnblockedNotifications(getActivity());
                if (normalNotifications != null && normalNotifications.size() > 0) {
                    // Notifications from this app's own package come first, then the rest; within
                    // each group newer postTime comes first, and null entries sort after non-null
                    // ones. Example: own at 100, other at 300, other at 200 sort as own 100, other
                    // 300, other 200. An exception makes the pair compare as equal.
                    Collections.sort(normalNotifications, new Comparator<NotificationEntry>() {
                        @Override
                        public int compare(NotificationEntry lhs, NotificationEntry rhs) {
                            int compareResult = 1;
                            if (lhs != null) {
                                if (rhs == null) {
                                    compareResult = -1;
                                } else {
                                    try {
                                        if (TextUtils.equals(lhs.packageName, getActivity().getPackageName()) && !TextUtils.equals(rhs.packageName, getActivity().getPackageName()))
                                            compareResult = -1;
                                        else if (TextUtils.equals(lhs.packageName, getActivity().getPackageName()) || !TextUtils.equals(rhs.packageName, getActivity().getPackageName()))
                                            if (TextUtils.equals(lhs.packageName, getActivity().getPackageName()) && TextUtils.equals(rhs.packageName, getActivity().getPackageName()))
                                                compareResult = Long.signum(rhs.postTime - lhs.postTime);
                                            else
                                                compareResult = Long.signum(rhs.postTime - lhs.postTime);
                                        else
                                            compareResult = 1;
                                    } catch (Exception e) {
                                        compareResult = 0;
                                    }
                                }
                            }
                            return compareResult;
                        }
                    });

                    notificationList.addAll(normalNotifications);

                    // The broadcast adds the spam matches to the unblocked count, for example 5 +
                    // 3 = 8, while the list holds one summary row for the 5. It is sent only when
                    // at least one unblocked notification exists.
                    if (isAdded()) {
                        getActivity().sendBroadcast(new Intent("com.fw.ls.timely.action.REFRESH_NOTIFY_COUNT").putExtra("count", spamCount + normalNotifications.size()));
                    }
                }
            } catch (Exception e) {
            }
            return notificationList;
        }
    }

    /**
     * EventBus calls this on the main thread, as its onEventMainThread name requires. During a
     * clean the reload is skipped, so the rows being animated out are not replaced.
     */
    public void onEventMainThread(AggregationUpdateEvent event) {
        if (!isCleaning) {
            loadNotifications();
        }
    }

    /**
     * Page name for event logs: 1 is the lock-screen page, 2 the spam page, any other value the
     * list page.
     */
    final String getPageName() {
        return pageFrom == 1 ? "ls_notify_page"
                : pageFrom == 2 ? "spam_notify_page" : "notify_list_page";
    }

    /**
     * Cancels every animator and view animation this fragment started. It then posts
     * AggregationEvent if single rows were removed, and unregisters from EventBus only after the
     * superclass call.
     */
    @Override
    public void onDestroy() {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator.addListener(null);
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator.addListener(null);
        }

        if (animationLayout != null) {
            animationLayout.clearAnimation();
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.addListener(null);
        }

        if (rotateImageView != null) {
            rotateImageView.clearAnimation();
        }

        if (particleAnimator != null) {
            particleAnimator.cancel();
            particleAnimator.addListener(null);
        }

        if (particlesView != null) {
            particlesView.clearAnimation();
        }

        if (exitAnimators != null) {
            for (Animation animation : exitAnimators) {
                animation.cancel();
                animation.setAnimationListener(null);
            }
        }

        // Walks indices up to the item count; getChildAt returns null past the attached children,
        // and the null check skips those.
        if (recyclerView != null && adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View itemView = recyclerView.getChildAt(i);
                if (itemView != null) {
                    itemView.clearAnimation();
                }
            }
        }

        // Only removals of single rows lead to this post; the clean paths post
        // AggregationUpdateEvent as soon as the clean starts.
        if (hasRemovedItems) {
            de.greenrobot.event.EventBus.getDefault().post(new AggregationEvent());
        }

        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Last step of a clean: fades animationLayout from 1 to 0 over 400 ms, then hides it and, if
     * the fragment is still attached, opens the result page with notificationCount and finishes
     * the activity. The count is the last loaded size minus single-row removals, since the clean
     * paths leave it unchanged.
     */
    final void fadeOutAndFinish() {
        fadeOutAnimator = ObjectAnimator.ofFloat(animationLayout, "alpha", 1, 0);
        fadeOutAnimator.setDuration(400L);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animationLayout.setVisibility(View.GONE);
                rotateImageView.clearAnimation();
                particlesView.clearAnimation();

                if (isAdded()) {
                    FormatUtils.showResultPage(getActivity(), notificationCount, "PAGE_NOTIFICATION_CLEAN", true);
                    getActivity().finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * The menu is left out on the lock-screen page.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (pageFrom != 1) {
            inflater.inflate(R.menu.notification_cleaner_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home returns whatever popBackStackOrFinish reports. The settings item opens TigerBL,
        // logs the event and then falls through to the superclass result.
        if (id == android.R.id.home) {
            return ((BaseActivity) getActivity()).popBackStackOrFinish();
        } else if (id == R.id.notification_clean_setting) {
            Intent settingIntent = new Intent(getActivity(), TigerBL.class);
            startActivity(settingIntent);

            EventTracker.logEvent(getActivity(), getPageName(), "setting_entry");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holder for the ad row; bannerAd stays null until its first bind adds the shared banner.
     */
    static final class BannerViewHolder extends RecyclerView.ViewHolder {
        AdView bannerAd;
        LinearLayout bannerContainer;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerContainer = (LinearLayout) itemView.findViewById(R.id.banner_container);
        }
    }
}
