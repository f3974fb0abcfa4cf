/*
 * Runs a junk scan and clean screen. The activity binds to CleanerService and receives scan
 * callbacks through ScanProgressListener, and it turns them into uiHandler messages so that views
 * change on the main thread. Static helpers take the activity as an argument, so the listener,
 * runnable and handler classes can move it through its stages: scan progress, a count-up of the
 * results, a three-row result list, a four-second countdown that enables the clean button, and a
 * clean animation that ends in finishClean. The flags scanFinished, activityVisible, cleanStarted
 * and cleanCompleted are shared across these stages. onDestroy detaches the listeners before it
 * ends the animators, and it unbinds only after a successful bind.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.JunkGroup;
import com.quameza.clean.memory.security.speed.bean.JunkItem;
import com.quameza.clean.memory.security.speed.bean.JunkType;
import com.quameza.clean.memory.security.speed.event.JunkCleanedEvent;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.service.CleanerService;
import com.quameza.clean.memory.security.speed.service.ScanProgressListener;
import com.quameza.clean.memory.security.speed.util.CleanMenuHelper;
import com.quameza.clean.memory.security.speed.util.CleanUtils;
import com.quameza.clean.memory.security.speed.util.EntryTracker;
import com.quameza.clean.memory.security.speed.util.EventTracker;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.gelitenight.waveview.library.WaveView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements ScanProgressListener so the bound service can report scan start, each item, the total
 * size and the finish.
 */
public class CleanActivity extends BaseActivity implements ScanProgressListener {

    /**
     * Highest target animateProgressTo accepts; it matches the 10000 maximum that
     * showScanningState sets while scanning.
     */
    private static final int PROGRESS_FINAL = 10000;

    /**
     * Sent by onItemScanned with the JunkItem in obj and its size under "size" in the message data
     * bundle.
     */
    private static final int MSG_UPDATE_ITEM = 0;
    /**
     * Sent by onTotalSizeFound; unlike MSG_UPDATE_ITEM, its Bundle travels in obj, not in the
     * message data.
     */
    private static final int MSG_UPDATE_TOTAL_SIZE = 1;
    /**
     * Sent empty by onScanFinished after the pending progress runnable has been removed.
     */
    private static final int MSG_SCAN_FINISHED = 3;

    /**
     * Intent extra whose presence marks a launch from the clean notification; handleIntent reads
     * it.
     */
    private static final String EXTRA_FROM_NOTIFICATION = "from_notification";

    private ImageView scanIcon;

    ImageView scanLoadingIcon;

    /**
     * Slid up by loadingTranslation in showJunkResults and slid back down by resetLoadingLayout.
     */
    View scanLoadingLayout;

    /**
     * 清理按钮区域
     */
    View cleanButtonLayout;

    /**
     * scanning中的layout
     */
    View scanningLayout;

    /**
     * Shows the junk size through showJunkSize, with the number part drawn 1.8 times larger than
     * the unit.
     */
    TextView junkInfoText;

    TextView statusText;

    /**
     * 水波LOADING
     */
    private WaveView waveView;

    /**
     * 水波LOADING
     */
    private com.gelitenight.waveview.library.c_2 waveHelper;

    /**
     * 清理按钮中的小图标
     */
    ImageView bottomTagIcon;

    /**
     * Holds the countdown ring; startTimeCountdown shows it and updateCleaningState always hides
     * it.
     */
    View timeProgressLayout;

    /**
     * Ring with max 100, driven by timeAnimator over four seconds.
     */
    CircleProgressBar timeProgressBar;

    /**
     * 时间进度TextView
     */
    TextView timeProgressText;

    /**
     * 扫描、清理中的进度条
     */
    ProgressBar bottomProgressBar;

    /**
     * Starts with the scanning text, is hidden once a scanned item name is shown, and shows the
     * cleaning text after updateCleaningState(1).
     */
    TextView stopButtonText;

    /**
     * Has no adapter until showJunkResults; onItemScanned stops posting items as soon as an
     * adapter is set.
     */
    ListView junkListView;

    /**
     * 清理时垃圾大小递减的动画
     */
    ValueAnimator cleanAnimator;

    /**
     * scan finish 时候结果状态的动画
     */
    ValueAnimator scanAnimator;

    /**
     * 倒计时animation
     */
    ValueAnimator timeAnimator;

    /**
     * scan loading layout 的 translationY 复位动画
     */
    ObjectAnimator loadingSlideAnimator;

    /**
     * Slides scanLoadingLayout and junkListView up together by loadingTranslation when the results
     * appear.
     */
    AnimatorSet resultAnimatorSet;

    /**
     * 列表项滑出动画
     */
    List slideAnimations;

    /**
     * 进度条滚动的Animator，scanning状态下用
     */
    private ValueAnimator rangeAnimator;

    /**
     * 进度条滚动的Animator
     */
    ValueAnimator progressAnimator;

    View loadingLayout;

    /**
     * Pixel distance taken from a dimension resource in onCreate; every slide up or down uses it.
     */
    int loadingTranslation;

    /**
     * 扫描出的垃圾项
     */
    List junkItems;

    /**
     * Set by showJunkResults; its count bounds the loops in slideOutJunkItems and onDestroy.
     */
    ArrayAdapter junkAdapter;

    /**
     * 总垃圾大小
     */
    long totalJunkSize;

    /**
     * 通过Intent传入的垃圾大小
     */
    long intentJunkSize;

    /**
     * Raw total from the last onTotalSizeFound, kept before the zero fallback is applied to
     * totalJunkSize.
     */
    long reportedSize;

    long lastJunkSize;

    /**
     * 无用文件数量
     */
    int uselessCount;

    int unusedCounter;

    /**
     * Read for its results list and for cancelClean; onDestroy checks it for null before
     * cancelling.
     */
    CleanerService cleanerService;

    /**
     * 绑定Service用
     */
    ServiceConnection serviceConnection = new CleanServiceConnection(this);
    /**
     * Result of bindService; stays false when the menu helper handled the intent, and then
     * onDestroy skips unbinding.
     */
    boolean serviceBound = false;

    /**
     * 扫描完毕标志，true的话不接收之后的扫描结果
     */
    boolean scanFinished = false;

    /**
     * Set only by finishClean while the activity is visible; onDestroy uses it to choose between
     * the success and failure branches.
     */
    boolean cleanCompleted = false;

    private Toolbar toolbar;

    /**
     * 进度条步幅，根据项目数量决定
     */
    int progressStep;

    /**
     * Index from the latest onItemScanned call, recorded even when no message is posted.
     */
    int currentScanIndex;

    /**
     * 进度条开始点
     */
    int progressStart;

    /**
     * 垃圾项数量
     */
    int scanItemCount;

    /**
     * Delay before the first progressRunnable run: 50 ms per item to scan.
     */
    private long scanDuration;

    /**
     * 清理按钮点击listener
     */
    View.OnClickListener cleanClickListener = new CleanButtonClickListener(this);

    /**
     * 扫描进度推进用runnable
     */
    Runnable progressRunnable = new ScanProgressRunnable(this);

    /**
     * Cleared by the home button, by the back key and in onDestroy, so a clean that ends
     * afterwards is not recorded as a success.
     */
    boolean activityVisible = true;

    Animator.AnimatorListener animatorListener = new ScanCountAnimatorListener(this);

    /**
     * Set through markCleanStarted.
     */
    boolean cleanStarted = false;

    /**
     * Main-thread handler that carries the scan callbacks and the progress runnable; onDestroy
     * clears all of its messages.
     */
    CleanHandler uiHandler = new CleanHandler(this);

    private CleanMenuHelper menuHelper;

    /**
     * Shows the countdown ring in place of the tag icon and enables the clean button, which
     * onCreate left disabled. timeAnimator counts 0 to 100 over 4000 ms, about 40 ms per step, and
     * its two listeners update the ring and handle the end.
     */
    static void startTimeCountdown(CleanActivity activity) {
        activity.timeProgressLayout.setVisibility(View.VISIBLE);
        activity.bottomTagIcon.setVisibility(View.GONE);
        activity.cleanButtonLayout.setEnabled(true);
        activity.cleanButtonLayout.setOnClickListener(activity.cleanClickListener);
        activity.timeProgressBar.setMax(100);
        activity.timeAnimator = ValueAnimator.ofInt(0, 100);
        activity.timeAnimator.addUpdateListener(new TimeProgressUpdateListener(activity));
        activity.timeAnimator.addListener(new TimeProgressAnimatorListener(activity));
        activity.timeAnimator.setDuration(4000L);
        activity.timeAnimator.start();
    }

    /**
     * Reverses the slide from showJunkResults by animating translationY from -loadingTranslation
     * back to 0 over 500 ms; LoadingSlideAnimatorListener handles the end.
     */
    static void resetLoadingLayout(CleanActivity activity) {
        activity.loadingSlideAnimator = ObjectAnimator.ofFloat(activity.scanLoadingLayout, "translationY",
                new float[]{-activity.loadingTranslation, 0f});
        activity.loadingSlideAnimator.addListener(new LoadingSlideAnimatorListener(activity));
        activity.loadingSlideAnimator.setDuration(500L);
        activity.loadingSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        activity.loadingSlideAnimator.start();
    }

    /**
     * 按index取垃圾项名称，index超出范围时取模
     */
    static String getItemName(int index, List items) {
        // Returns null for a null or empty list and for an item with no name.
        String name;
        if (items != null && !items.isEmpty()) {
            int safeIndex;
            if (index < 0) {
                safeIndex = 0;
            } else {
                safeIndex = index;
            }
            // A negative index reads item 0, and an index past the end wraps. With 3 items, index
            // 7 reads 7 % 3 = 1.
            JunkItem item = (JunkItem) items.get(safeIndex > items.size() - 1 ? index % items.size() : safeIndex);
            name = item != null && !TextUtils.isEmpty(item.name) ? item.name : null;
        } else {
            name = null;
        }
        return name;
    }

    /**
     * Lets helper classes reach the private updateCleaningState.
     */
    static void applyCleaningState(CleanActivity activity, int status) {
        activity.updateCleaningState(status);
    }

    /**
     * Lets helper classes reach the private updateProgressBySize.
     */
    static void applyProgressBySize(CleanActivity activity, long currentSize, long maxSize) {
        activity.updateProgressBySize(currentSize, maxSize);
    }

    /**
     * Updates the size text and the status line. A non-empty name hides the stop text and the tag
     * icon so the status line takes over. Progress is relative to totalJunkSize; while that is 0,
     * updateProgressBySize uses its 1 GiB scale.
     */
    static void showScannedItem(CleanActivity activity, long size, String text) {
        activity.showJunkSize(size);
        if (!TextUtils.isEmpty(text)) {
            if (activity.stopButtonText.getVisibility() == View.VISIBLE) {
                activity.stopButtonText.setVisibility(View.GONE);
            }
            if (activity.bottomTagIcon.getVisibility() == View.VISIBLE) {
                activity.bottomTagIcon.setVisibility(View.GONE);
            }
        }
        activity.statusText.setText(text);
        activity.updateProgressBySize(size, activity.totalJunkSize);
    }

    /**
     * Restarts the spinning icon and the wave, then swaps the countdown for the cleaning icon.
     * cleanAnimator runs from the starting size down to 0f in 3000 ms as a float object value.
     * CleanSizeUpdateListener receives the start size, and CleanAnimatorListener handles the end.
     */
    static void startCleanAnimation(CleanActivity activity, long size) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.startScanAnimation();
        activity.timeProgressLayout.setVisibility(View.GONE);
        activity.bottomTagIcon.setVisibility(View.VISIBLE);
        activity.bottomTagIcon.setImageResource(R.drawable.ic_clean_on_button);
        float startSize = size;
        activity.cleanAnimator = new ValueAnimator();
        activity.cleanAnimator.setObjectValues(startSize, 0f);
        activity.cleanAnimator.setDuration(3000L);
        activity.cleanAnimator.addUpdateListener(new CleanSizeUpdateListener(activity, startSize));
        activity.cleanAnimator.addListener(new CleanAnimatorListener(activity));
        activity.cleanAnimator.start();
    }

    /**
     * Records success only while the activity is visible: it tracks the event, stores the cleaned
     * size and, for a positive total, stamps "clean_complete_last_time". It always finishes the
     * activity.
     */
    static void finishClean(CleanActivity activity) {
        if (activity.activityVisible) {
            EventTracker.trackEvent(activity, "junkclean", "clean_success");
            activity.cleanCompleted = true;
            CleanUtils.recordCleanedSize(activity, activity.totalJunkSize, "PAGE_CLEAN", true);
            if (activity.totalJunkSize > 0L && activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("CleanAndroid", 0).edit();
                editor.putLong("clean_complete_last_time", System.currentTimeMillis());
                editor.apply();
            }
        }
        activity.finish();
    }

    /**
     * Setting scanFinished first makes onItemScanned and onTotalSizeFound ignore later callbacks.
     * The total comes from the intent size, then from the saved size, then from
     * CleanUtils.randomBetween(200, 1000) if it is still 0.
     */
    static void showScanResult(CleanActivity activity) {
        activity.scanFinished = true;
        activity.showScanningState();
        activity.bottomProgressBar.setMax(100);
        activity.updateCleaningState(0);
        if (activity.intentJunkSize > 0L) {
            activity.totalJunkSize = activity.intentJunkSize;
        } else {
            activity.totalJunkSize = CleanUtils.getSavedJunkSize(activity);
        }
        // The count comes from the intent, then from "scanned_empty_files_count" in preferences,
        // then from a random value. nextInt(300) + 100 gives a value from 100 to 399.
        if (activity.uselessCount == 0) {
            activity.uselessCount = activity == null ? 0
                    : activity.getSharedPreferences("CleanAndroid", 0).getInt("scanned_empty_files_count", 0);
        }
        if (activity.totalJunkSize == 0L) {
            activity.totalJunkSize = CleanUtils.randomBetween(200, 1000);
        }
        if (activity.uselessCount == 0) {
            activity.uselessCount = new Random().nextInt(300) + 100;
        }
        float count = activity.uselessCount;
        long totalSize = activity.totalJunkSize;
        Animator.AnimatorListener listener = activity.animatorListener;
        if (activity.junkItems == null) {
            // Copies the service results only when onTotalSizeFound has not already filled
            // junkItems.
            activity.junkItems = new ArrayList<>(activity.cleanerService.results);
        }
        // With no items, three category items are built from sizes. Only indexes 1 to 3 are used;
        // index 0 holds the overall size.
        if (activity.junkItems == null || activity.junkItems.isEmpty()) {
            activity.junkItems = new ArrayList<>();
            long[] sizes;
            // Without an intent size, the four sizes come from preferences and default to 0.
            if (activity.intentJunkSize == 0L) {
                sizes = new long[4];
                if (activity != null) {
                    SharedPreferences preferences = activity.getSharedPreferences("CleanAndroid", 0);
                    sizes[0] = preferences.getLong("scanned_junk_size", 0L);
                    sizes[1] = preferences.getLong("scanned_sys_cache_size", 0L);
                    sizes[2] = preferences.getLong("scanned_process_cache_size", 0L);
                    sizes[3] = preferences.getLong("scanned_thumbnail_size", 0L);
                }
            } else {
                long junkSize = activity.intentJunkSize;
                Random random = new Random();
                // Splits the intent size into parts. For example, junkSize 1000 with a 65 percent
                // cache share and a 3 percent thumbnail share gives cache 650, thumbnails 30 and
                // memory 1000 - 650 - 30 = 320.
                int cachePercent = random.nextInt(10) + 60;
                int thumbnailPercent = random.nextInt(5) + 1;
                long cacheSize = cachePercent * junkSize / 100L;
                long thumbnailSize = thumbnailPercent * junkSize / 100L;
                sizes = new long[]{junkSize, cacheSize, junkSize - cacheSize - thumbnailSize, thumbnailSize};
            }
            JunkItem cacheItem = new JunkItem(activity, activity.getString(R.string.cache_junk),
                    JunkType.APP_SYSTEM_CACHE, sizes[1], JunkGroup.CLEANABLE, true);
            activity.junkItems.add(cacheItem);
            JunkItem memoryItem = new JunkItem(activity, activity.getString(R.string.memory_junk),
                    JunkType.PROCESS_MEMORY, sizes[2], JunkGroup.CLEANABLE, true);
            activity.junkItems.add(memoryItem);
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
            JunkItem thumbnailItem = new JunkItem(activity, activity.getString(R.string.gallery_thumbnails),
                    JunkType.PHOTO_THUMBNAILS, sizes[3], JunkGroup.CLEANABLE, true);
            activity.junkItems.add(thumbnailItem);
        }
        // Counts from 0 to uselessCount over 2000 ms. ScanCountUpdateListener also receives the
        // total size, and animatorListener runs when the count ends.
        activity.scanAnimator = new ValueAnimator();
        activity.scanAnimator.setObjectValues(0f, count);
        activity.scanAnimator.setDuration(2000L);
        activity.scanAnimator.addUpdateListener(new ScanCountUpdateListener(activity, totalSize, count));
        activity.scanAnimator.addListener(listener);
        activity.scanAnimator.start();
    }

    /**
     * Shows the scanning state (max 10000), jumps to 500 and animates to 1000 over 2 s. At the
     * same time the range animator runs from 5120 to a random end between 5120 and 25599, with
     * isBottom set to true.
     */
    static void startScanningProgress(CleanActivity activity) {
        activity.showScanningState();
        activity.bottomProgressBar.setProgress(500);
        activity.animateProgressTo(1000, 2000L);
        activity.animateProgressRange(5120, new Random().nextInt(20480) + 5120, 2000L, true);
    }

    /**
     * Always returns true.
     */
    static boolean markCleanStarted(CleanActivity activity) {
        activity.cleanStarted = true;
        return true;
    }

    /**
     * Slides each visible row out to the right, 200 ms apart, so row 2 starts at 400 ms. Only the
     * last adapter position gets SlideOutAnimationListener. The animations are kept so onDestroy
     * can detach and cancel them.
     */
    static void slideOutJunkItems(CleanActivity activity) {
        activity.slideAnimations = new ArrayList<>();
        for (int i = 0; i < activity.junkAdapter.getCount(); i++) {
            View view = activity.junkListView.getChildAt(i);
            if (view != null) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
                animation.setStartOffset(i * 200);
                if (i == activity.junkAdapter.getCount() - 1) {
                    animation.setAnimationListener(new SlideOutAnimationListener(activity));
                }
                activity.slideAnimations.add(animation);
                view.startAnimation(animation);
            }
        }
    }

    /**
     * Stops the spinner, fills the bar to 100 of 100, and groups the sizes by type. When several
     * items share a type, the last one wins because put overwrites. A type with no item shows 0.
     */
    static void showJunkResults(CleanActivity activity) {
        activity.stopScanAnimation();
        activity.bottomProgressBar.setMax(100);
        activity.bottomProgressBar.setProgress(100);
        List items = activity.junkItems;
        Map<JunkType, Long> sizes = new HashMap<>();
        if (items != null && items.size() != 0) {
            for (JunkItem item : (List<JunkItem>) items) {
                if (item.type == JunkType.APP_SYSTEM_CACHE) {
                    sizes.put(JunkType.APP_SYSTEM_CACHE, item.size);
                    continue;
                }
                if (item.type == JunkType.PHOTO_THUMBNAILS) {
                    sizes.put(JunkType.PHOTO_THUMBNAILS, item.size);
                    continue;
                }
                if (item.type == JunkType.PROCESS_MEMORY) {
                    sizes.put(JunkType.PROCESS_MEMORY, item.size);
                }
            }
            if (!sizes.containsKey(JunkType.APP_SYSTEM_CACHE)) {
                sizes.put(JunkType.APP_SYSTEM_CACHE, 0L);
            }
            if (!sizes.containsKey(JunkType.PHOTO_THUMBNAILS)) {
                sizes.put(JunkType.PHOTO_THUMBNAILS, 0L);
            }
            if (!sizes.containsKey(JunkType.PROCESS_MEMORY)) {
                sizes.put(JunkType.PROCESS_MEMORY, 0L);
            }
        } else {
            sizes.put(JunkType.APP_SYSTEM_CACHE, activity.totalJunkSize * 1L / 3L);
            sizes.put(JunkType.PHOTO_THUMBNAILS, 0L);
            sizes.put(JunkType.PROCESS_MEMORY, activity.totalJunkSize * 2L / 3L);
        }
        // Rows always appear in the order cache, thumbnails, memory, whatever the order of the
        // items.
        List resultItems = new ArrayList<>();
        resultItems.add(new JunkResultItem(activity, activity.getString(R.string.cache_junk),
                CleanUtils.formatSize(sizes.get(JunkType.APP_SYSTEM_CACHE).longValue())));
        resultItems.add(new JunkResultItem(activity, activity.getString(R.string.gallery_thumbnails),
                CleanUtils.formatSize(sizes.get(JunkType.PHOTO_THUMBNAILS).longValue())));
        resultItems.add(new JunkResultItem(activity, activity.getString(R.string.memory_junk),
                CleanUtils.formatSize(sizes.get(JunkType.PROCESS_MEMORY).longValue())));
        activity.junkAdapter = new JunkResultAdapter(activity, activity, resultItems, resultItems);
        activity.junkListView.setAdapter(activity.junkAdapter);
        // Slides the loading layout and the list up together over 500 ms; ResultAnimatorListener
        // takes over when they finish.
        activity.resultAnimatorSet = new AnimatorSet();
        ObjectAnimator layoutAnimator = ObjectAnimator.ofFloat(activity.scanLoadingLayout, "translationY",
                new float[]{0f, -activity.loadingTranslation});
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(activity.junkListView, "translationY",
                new float[]{0f, -activity.loadingTranslation});
        activity.resultAnimatorSet.addListener(new ResultAnimatorListener(activity));
        activity.resultAnimatorSet.playTogether(layoutAnimator, listAnimator);
        activity.resultAnimatorSet.setDuration(500L);
        activity.resultAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        activity.resultAnimatorSet.start();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean);

        // Records the entry with the code 9 before any view setup.
        CleanUtils.recordFunctionEntry(this, 9);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.a(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);

        setTitle(getString(R.string.clean_function_entry_title));

        // Must be read before any of the slide animators run, because they all use it.
        loadingTranslation = getResources().getDimensionPixelSize(R.dimen.clean_loading_layout_translation);

        scanningLayout = findViewById(R.id.scanning_layout);
        scanLoadingLayout = findViewById(R.id.scan_loading_layout);
        loadingLayout = findViewById(R.id.loading_layout);

        junkListView = (ListView) findViewById(R.id.lv);

        scanIcon = (ImageView) findViewById(R.id.scan_loading);
        scanLoadingIcon = (ImageView) findViewById(R.id.id_clean_complete_icon);

        junkInfoText = (TextView) findViewById(R.id.junk_files_info);
        statusText = (TextView) findViewById(R.id.scan_status);

        waveView = (WaveView) findViewById(R.id.waveLoadingView);
        cleanButtonLayout = findViewById(R.id.clean_bottom_btn_layout);

        bottomTagIcon = (ImageView) findViewById(R.id.clean_bottom_btn_tag_icon);
        timeProgressLayout = findViewById(R.id.timeProgressbarLayout);
        timeProgressBar = (CircleProgressBar) findViewById(R.id.timeProgressbar);
        timeProgressText = (TextView) findViewById(R.id.timeProgress);
        stopButtonText = (TextView) findViewById(R.id.clean_stop_btn);
        bottomProgressBar = (ProgressBar) findViewById(R.id.clean_bottom_progressBar);

        // The clean button stays disabled and without a listener until startTimeCountdown enables
        // it.
        cleanButtonLayout.setEnabled(false);
        cleanButtonLayout.setOnClickListener(null);

        waveHelper = new com.gelitenight.waveview.library.c_2(waveView, true);

        // 水波设置开始
        waveView.a(getResources().getDimensionPixelSize(R.dimen
                .wave_view_circle_border_width), android.support.v4.b.a_2.b(this, R.color
                .white));
        waveView.setAmplitudeRatio(0.03f);
        waveView.setShapeType$79de8863(com.gelitenight.waveview.library.b_2.a);
        waveView.b(android.support.v4.b.a_2.b(this, R
                .color.wave_behind_wave_color), android.support.v4.b.a_2.b(this, R.color
                .wave_front_wave_color));
        // 水波设置完毕

        stopButtonText.setText(R.string.scanning);
        bottomTagIcon.setImageResource(R.drawable.action_resource_search);

        // Reads the launch extras before the menu helper looks at the same intent.
        handleIntent(getIntent());

        // 垃圾清理service
        menuHelper = new CleanMenuHelper(this);
        // The service is bound only when the menu helper did not take the intent. onDestroy
        // unbinds only after a bind.
        final boolean fromMenu = menuHelper.handleIntent(getIntent());
        menuHelper.cleanListener = new MenuCleanListener(this);
        if (!fromMenu) {
            // bindService returns whether the bind was started, and that result decides the unbind
            // in onDestroy.
            serviceBound = bindService(new Intent(CleanActivity.this, CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stores the size and count extras (0 when absent), which showScanResult later prefers. It
     * tracks the entry source in a fixed priority: toggle, then notification, then floating
     * notification, then the default.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Toggle点击清理或者常驻Notification传过来的参数
            intentJunkSize = intent.getLongExtra("junk_size", 0L);
            uselessCount = intent.getIntExtra("useless_count", 0);

            String fromToggle = intent.getStringExtra("from_toggle");
            String notificationAction = intent.getStringExtra(EXTRA_FROM_NOTIFICATION);
            String floatingNoti = intent.getStringExtra("from_floating_notification");

            if (fromToggle != null) {
                EntryTracker.trackEntry(CleanActivity.this, "toggle_clean");
                EventTracker.trackEvent(CleanActivity.this, "notification", "click_toggle");
            } else if (notificationAction != null) {

                NotificationHelper.updateNotification(this, 119, false);
                EntryTracker.trackEntry(CleanActivity.this, "notify_clean");
                EntryTracker.trackEntryDetail(CleanActivity.this, "clean_notice", notificationAction);
                EventTracker.trackEvent(CleanActivity.this, "notification", "click_notice");
            } else if (floatingNoti != null) {
                EntryTracker.trackEntry(CleanActivity.this, "floatingpage_clean");
            } else {
                EntryTracker.trackEntry(CleanActivity.this, "junk_clean");
            }

            // For any launch not from the notification, turns off the clean notification and the
            // toggle if they are on; onDestroy turns both back on after a successful clean.
            if (notificationAction == null) {
                if (CleanUtils.isCleanNotificationOn(CleanActivity.this)) {
                    CleanUtils.setCleanNotificationOn(this, false);
                    CleanUtils.setCleanToggleOn(this, false);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads the extras, so intentJunkSize and uselessCount are overwritten by the newer
        // intent.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Clears any running animation first so rotations do not stack. The icon then turns about its
     * centre, one turn per 3 s at constant speed, forever, and the wave starts through waveHelper.
     * Nothing happens when scanIcon is null.
     */
    final void startScanAnimation() {
        if (scanIcon != null) {
            if (scanIcon.getAnimation() != null) {
                scanIcon.clearAnimation();
            }
            scanIcon.setVisibility(View.VISIBLE);

            RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(3000L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            scanIcon.startAnimation(rotateAnimation);

            waveHelper.a();
        }
    }

    /**
     * Counterpart of startScanAnimation: it hides the icon and stops the wave; onDestroy also
     * calls it.
     */
    final void stopScanAnimation() {
        if (scanIcon != null) {
            if (scanIcon.getAnimation() != null) {
                scanIcon.clearAnimation();
            }
            scanIcon.setVisibility(View.GONE);
            waveHelper.b();
        }
    }

    /**
     * 扫描开始，根据项目数量计算进度条步幅并开始推进进度
     *
     * @param items 待扫描的垃圾项
     */
    @Override
    public final void onScanStarted(List items) {
        // The item list must be non-empty, because the integer division throws ArithmeticException
        // when the size is 0. Example: 20 items at progress 1000 give a 1000 ms delay and a step
        // of (7000 - 1000) / 20 = 300.
        scanItemCount = items.size();
        scanDuration = items.size() * 50;
        progressStep = ((7000 - bottomProgressBar.getProgress()) / items.size());
        progressStart = bottomProgressBar.getProgress();
        uiHandler.postDelayed(progressRunnable, scanDuration);
    }

    @Override
    public final void onScanFinished() {
        // Removing the runnable first stops the progress from advancing once the finish message is
        // queued.
        uiHandler.removeCallbacks(progressRunnable);
        uiHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
    }

    /**
     * 每扫描到一项垃圾，显示相应的UI
     *
     * @param index    垃圾项index
     * @param itemSize 垃圾项全部大小
     * @param junkItem 垃圾项
     */
    @Override
    public final void onItemScanned(int index, long itemSize, JunkItem junkItem) {
        // Posts only while the scan is unfinished and the result list has no adapter; the item
        // goes in obj and its size in the data bundle.
        currentScanIndex = index;
        if (!(scanFinished || junkListView.getAdapter() != null)) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = junkItem;
            msg.what = MSG_UPDATE_ITEM;
            Bundle bundle = new Bundle();
            bundle.putLong("size", itemSize);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 扫描到垃圾总大小后进行回调
     */
    @Override
    public final void onTotalSizeFound(long totalSize) {
        // Ignored after scanFinished. The service results are copied, and a zero total becomes a
        // random value for totalJunkSize, but the message still carries the raw totalSize.
        if (!scanFinished) {
            reportedSize = totalSize;

            final long finalTotalSize = reportedSize;
            junkItems = new ArrayList(cleanerService.results);

            totalJunkSize = (finalTotalSize == 0L) ? CleanUtils.randomBetween(200, 1000) : finalTotalSize;
            Message msg = uiHandler.obtainMessage();
            Bundle message = new Bundle();
            message.putLong("size", totalSize);
            msg.obj = message;
            msg.what = MSG_UPDATE_TOTAL_SIZE;

            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 显示扫描页面UI
     */
    final void showScanningState() {
        // Makes the scanning views visible and resets the bar to 0 of 10000, the scale that
        // onScanStarted and animateProgressTo work on.
        startScanAnimation();
        if (bottomProgressBar.getVisibility() == View.GONE) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
        statusText.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        scanningLayout.setVisibility(View.VISIBLE);
        bottomProgressBar.setMax(10000);
        bottomProgressBar.setProgress(0);
    }

    final void showJunkSize(long junkSize) {
        // splitSize gives the number in the first element and the unit in the second; only the
        // number is scaled.
        String[] results = CleanUtils.splitSize(junkSize);
        String content = results[0] + " " + results[1];
        CleanUtils.setScaledText(this, junkInfoText, 1.8f, results[0], content, R.color.white);
    }

    /**
     * Ignores targets above 10000. It cancels the previous animator so only one drives the bar,
     * and it starts from the current progress.
     */
    final void animateProgressTo(int target, long duration) {
        if (target <= PROGRESS_FINAL) {
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            progressAnimator = ValueAnimator.ofInt(bottomProgressBar.getProgress(), target);
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
            progressAnimator.start();
        }
    }

    /**
     * Independent of progressAnimator; only the previous range animator is cancelled, and isBottom
     * is handed to the update listener.
     */
    final void animateProgressRange(int start, int target, long duration, final boolean isBottom) {
        if (rangeAnimator != null) {
            rangeAnimator.cancel();
        }
        rangeAnimator = ValueAnimator.ofInt(start, target);
        rangeAnimator.setDuration(duration);
        rangeAnimator.setInterpolator(new LinearInterpolator());
        rangeAnimator.addUpdateListener(new RangeProgressUpdateListener(this, isBottom));
        rangeAnimator.start();
    }

    /**
     * Gives a percentage, matching the max of 100 that showScanResult and showJunkResults set.
     * With a known max, 250 of 1000 gives 25. With a max of 0, the size is scaled against 1 GiB:
     * up to 10 percent shows 10, up to 30 percent shows 30, 500 MiB shows 48, and 1 GiB or more
     * shows 90.
     */
    private void updateProgressBySize(long currentSize, long maxSize) {
        int progress;
        if (maxSize > 0) {
            progress = (int) ((currentSize * 100) / maxSize);
        } else {
            if (currentSize < 1073741824L) {
                if ((currentSize * 100) / 1073741824L <= 10) {
                    progress = 10;
                } else if ((currentSize * 100) / 1073741824L <= 30) {
                    progress = 30;
                } else {
                    progress = (int) ((currentSize * 100) / 1073741824L);
                }
            } else {
                progress = 90;
            }
        }
        bottomProgressBar.setProgress(progress);
    }

    /**
     * 根据清理状态更新清理按钮图标和文字
     *
     * @param status 1 表示清理中
     */
    private void updateCleaningState(int status) {
        // Only status 1 switches to the cleaning icon and text; every status hides the countdown
        // ring.
        if (status == 1) {
            bottomTagIcon.setVisibility(View.VISIBLE);
            stopButtonText.setVisibility(View.VISIBLE);
            bottomTagIcon.setImageResource(R.drawable.ic_clean_on_button);
            stopButtonText.setText(R.string.cleaning);
        }
        timeProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 右上方的菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clean, menu);
        // The helper adds its own items after the clean menu is inflated.
        menuHelper.addMenuItems(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Clearing the flag before finish keeps a later finishClean from recording a
                // success.
                activityVisible = false;
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag that the home button or the back key may have cleared.
        activityVisible = true;
        EventTracker.trackEvent(this, "junkclean", "null");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The menu helper may consume the back key, and then the activity stays visible and
            // open.
            if (menuHelper.handleBackPressed()) {
                return true;
            }
            activityVisible = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the end() calls below. Listeners go before end(), which calls
        // onAnimationEnd again even on a finished animator.
        activityVisible = false;
        if (scanAnimator != null) {
            scanAnimator.removeAllListeners();
            scanAnimator.end();
        }

        if (cleanAnimator != null) {
            cleanAnimator.removeAllListeners();
            cleanAnimator.end();
        }

        // Cancels any clean in progress in the service before the service is unbound below.
        if (cleanerService != null) {
            cleanerService.cancelClean();
        }
        if (resultAnimatorSet != null) {
            resultAnimatorSet.removeAllListeners();
            resultAnimatorSet.end();
        }
        if (timeAnimator != null) {
            timeAnimator.removeAllUpdateListeners();
            timeAnimator.removeAllListeners();
            timeAnimator.end();
        }
        if (loadingSlideAnimator != null) {
            loadingSlideAnimator.removeAllListeners();
            loadingSlideAnimator.end();
        }

        stopScanAnimation();

        // Listeners are detached before cancel so no slide-out callback runs on a destroyed
        // activity.
        if (slideAnimations != null) {
            for (int i = 0, l = slideAnimations.size(); i < l; i++) {
                Animation animation = (Animation) slideAnimations.get(i);
                animation.setAnimationListener(null);
                animation.cancel();
            }
        }

        // Stops any row animation still attached to the visible children.
        if (junkListView != null && junkAdapter != null) {
            for (int i = 0; i < junkAdapter.getCount(); ++i) {
                View view = junkListView.getChildAt(i);
                if (view != null) {
                    view.clearAnimation();
                }
            }
        }

        if (uiHandler != null) {
            // Drops the progress runnable and all queued scan messages so none reaches the
            // destroyed views.
            uiHandler.removeCallbacks(progressRunnable);
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (serviceBound) {
            unbindService(serviceConnection);
        }

        // Success re-enables the notification and toggle that handleIntent turned off, turns off
        // the junk reminder, and posts JunkCleanedEvent through de.a.a.c_2.a().
        if (!cleanCompleted) {
            EventTracker.trackEvent(this, "junkclean", "clean_fail");
        } else {
            CleanUtils.setCleanNotificationOn(this, true);
            CleanUtils.setCleanToggleOn(this, true);
            CleanUtils.setJunkReminderOn(this, false);
            de.a.a.c_2.a().c(new JunkCleanedEvent());
        }
        // Releases the menu helper last, after the service and all animations are stopped.
        menuHelper.release();
    }
}
