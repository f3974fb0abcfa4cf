/*
 * Drives a junk-clean screen through three phases: a scan run by the bound AgCS service, a summary
 * list with a four-second countdown, and a clean animation that ends on a result page. Once the
 * service connects, its callbacks and a timeout runnable post numbered messages to CleanHandler,
 * which moves a 0 to 10000 progress bar and the size label on the main thread. When a finished
 * scan is stored, or a size arrives in the intent, a two-second animation replays those numbers
 * instead of scanning. After the summary slides in, the clean button or the end of the countdown
 * slides the rows out, starts the service's CleanTask and counts the size down to zero. State
 * lives in shared fields (junkSize, scannedSize, progressBase, currentProgress) and in the
 * "CleanAndroid" preferences, which onDestroy updates when the clean succeeded.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CacheNode;
import com.quameza.clean.memory.security.speed.bean.CacheNode.CacheType;
import com.quameza.clean.memory.security.speed.bean.CacheNode.SelectState;
import com.quameza.clean.memory.security.speed.event.JunkCleanedEvent;
import com.quameza.clean.memory.security.speed.notification.NotificationHelper;
import com.quameza.clean.memory.security.speed.ptoes.AgCS;
import com.quameza.clean.memory.security.speed.util.CleanMenuHelper;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.event.SearchEvent;
import com.gelitenight.waveview.library.WaveHelper;
import com.gelitenight.waveview.library.WaveView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as the AgCS.ScanCallback in onServiceConnected, so the scan callbacks below run
 * only after binding succeeds.
 */
public class HorseJC extends BaseActivity implements AgCS.ScanCallback {

  /**
   * One row of the summary list: a category title and its size, already formatted as text by
   * FormatUtils.formatSize.
   */
  final class SummaryItem {
    String title;
    String summary;

    public SummaryItem(String title, String summary) {
      this.title = title;
      this.summary = summary;
    }
  }

  /**
   * Holds the activity through a WeakReference, so queued or delayed messages do not keep a
   * finished activity in memory; messages that arrive after it has been collected are dropped.
   */
  static final class CleanHandler extends Handler {
    private final WeakReference<HorseJC> activityRef;

    CleanHandler(HorseJC activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
      final HorseJC activity = activityRef.get();
      if (activity != null) {
        // Message codes: 0 comes from onItemScanned, 1 from onScanFinished, 2 from
        // progressTimeoutRunnable and 3 from onAppScanFinished.
        switch (msg.what) {
        case 0: {
          CacheNode c = (CacheNode) msg.obj;
          Bundle b = msg.getData();

          // prevSize takes the size shown before this item, so the label animates from the old
          // value to the new one.
          activity.prevSize = activity.scannedSize;
          long newSize = b.getLong("size");
          // The size only grows; a smaller reported total keeps the old value, so the label never
          // counts backwards while scanning.
          if (newSize > activity.prevSize) {
            activity.scannedSize = newSize;
          }
          // Sizes go to animateJunkSize in kilobytes; for example 2,048,000 bytes becomes 2000 KB,
          // and the label converts back to bytes on each frame.
          activity.animateJunkSize(Long.valueOf(activity.prevSize / 1024L).intValue(),
              Long.valueOf(activity.scannedSize / 1024L).intValue(), 500, false);

          // The button text and icon are hidden only when there is an item name to show in
          // statusText.
          if (!TextUtils.isEmpty(c.displayName)) {
            if (activity.stopButtonText.getVisibility() == View.VISIBLE) {
              activity.stopButtonText.setVisibility(View.GONE);
            }

            if (activity.bottomButtonIcon.getVisibility() == View.VISIBLE) {
              activity.bottomButtonIcon.setVisibility(View.GONE);
            }
          }

          activity.statusText.setText(c.displayName);

          int animFrom = 0;
          int animTo = 0;
          activity.progressBar.getProgress();
          // Each app cache item moves the bar one perAppProgressStep further from progressBase; a
          // process-memory item jumps toward 8000. For example, with base 1000 and step 150, the
          // next app animates from 1000 to 1150.
          if (c.type == CacheType.APP_SYSTEM_CACHE) {
            animFrom = activity.progressBase;
            activity.progressBase += activity.perAppProgressStep;
            animTo = activity.progressBase;
          } else if (c.type == CacheType.PROCESS_MEMORY) {
            animFrom = activity.currentProgress;
            animTo = 8000;
          }
          // Other item types leave animTo at 0, and the bar is not touched.
          if (animTo != 0) {
            if (activity.progressAnimator != null) {
              activity.progressAnimator.cancel();
            }
            activity.progressAnimator = ValueAnimator.ofInt(animFrom, animTo);
            activity.progressAnimator.setDuration(300);
            activity.progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            activity.progressAnimator.addUpdateListener(new AnimatorUpdateListener() {
              @Override
              public final void onAnimationUpdate(ValueAnimator animation) {
                activity.currentProgress = (Integer) animation.getAnimatedValue();
                activity.progressBar.setProgress(activity.currentProgress);
              }
            });
            activity.progressAnimator.start();
          }

          break;
        }
        // End of scan: the timeout is no longer needed, and the bar finishes its run to 10000 from
        // wherever it is.
        case 1: {
          activity.handler.removeCallbacks(activity.progressTimeoutRunnable);

          Bundle b = (Bundle) msg.obj;
          activity.scannedSize = b.getLong("size");

          if (activity.progressBar != null) {
            // currentProgress may lag the bar if another animator set the bar directly, so it is
            // raised first to keep the final animation from jumping backwards.
            if (activity.currentProgress < activity.progressBar.getProgress()) {
              activity.currentProgress = activity.progressBar.getProgress();
            }
            // The final animation runs only if an earlier progress animation exists; otherwise the
            // bar is left as it is.
            if (activity.progressAnimator != null) {
              activity.progressAnimator.cancel();
              activity.progressAnimator = ValueAnimator.ofInt(activity.currentProgress, 10000);
              activity.progressAnimator.setDuration(300);
              activity.progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
              activity.progressAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                  activity.currentProgress = (Integer) animation.getAnimatedValue();
                  activity.progressBar.setProgress(activity.currentProgress);
                  // Reaching the full 10000 is what moves the screen from scanning to the summary
                  // list.
                  if (activity.currentProgress >= 10000) {
                    activity.showScanResults();
                  }
                }
              });
              activity.progressAnimator.start();
            }
          }

          break;
        }
        case 2: {
          // Timeout: if per-app steps have not yet carried progressBase to 7000, the bar is driven
          // there over one second anyway.
          if (activity.progressBase < 7000 && activity.progressAnimator != null) {
            activity.progressAnimator.cancel();
            activity.progressAnimator = ValueAnimator.ofInt(activity.progressBase, 7000);
            activity.progressAnimator.setDuration(1000);
            activity.progressAnimator.setInterpolator(new DecelerateInterpolator());
            activity.progressAnimator.addUpdateListener(new AnimatorUpdateListener() {
              @Override
              public final void onAnimationUpdate(ValueAnimator animation) {
                activity.currentProgress = (Integer) animation.getAnimatedValue();
                activity.progressBar.setProgress(activity.currentProgress);
              }
            });
            activity.progressAnimator.start();
          }
          break;
        }
        // All apps reported: the label switches to memory junk and the bar moves linearly to 8000
        // over 3.6 seconds.
        case 3:
          activity.statusText.setText(R.string.memory_junk);
          activity.animateProgressTo(8000, 3600);
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Values for setCleanState; only STATE_CLEANING changes the bottom button.
   */
  private static final int STATE_SCANNING = 0;
  private static final int STATE_CLEANING = 1;
  private Toolbar toolbar;
  AgCS scanService;
  private ImageView scanLoadingIcon;
  private WaveView waveView;
  private WaveHelper waveHelper;
  /**
   * Set when a stored result is replayed; it makes onItemScanned and onScanFinished ignore further
   * service reports.
   */
  private boolean scanFinished = false;
  /**
   * Item count used as the end value of the replay animation; taken from the intent, then
   * preferences, then a random value.
   */
  private int uselessCount;
  View bottomButtonLayout;
  View timeProgressLayout;
  CircleProgressBar timeProgressBar;
  TextView timeProgressText;
  TextView stopButtonText, statusText, junkInfoText;
  ImageView bottomButtonIcon, completeIcon;
  ProgressBar progressBar;
  List<Animation> slideOutAnimations;
  ObjectAnimator slideUpAnimator;
  AnimatorSet slideOutAnimator;
  ListView listView;
  View loadingLayout;
  View scanningLayout;
  View scanLoadingLayout;
  ArrayAdapter adapter;
  List<CacheNode> junkItems;
  ValueAnimator completeAnimator;
  ValueAnimator progressAnimator;
  private ValueAnimator scanAnimator;
  private ValueAnimator sizeAnimator;
  ValueAnimator countdownAnimator;

  /**
   * Size passed in the "junk_size" extra; a positive value forces the replay path in
   * onServiceConnected.
   */
  private long intentJunkSize;
  /**
   * Size shown and cleaned and passed to the result page; never left at 0 once a scan ends or a
   * replay starts.
   */
  long junkSize;
  /**
   * Timeout before progressTimeoutRunnable fires: 50 ms per app in the scan list.
   */
  private long delayMs;
  /**
   * Total bytes found so far; animateJunkSize with track set also overwrites it frame by frame.
   */
  long scannedSize;
  long prevSize;
  /**
   * Set just before the result page opens; onDestroy uses it to choose between the fail event and
   * persisting the cleaned state.
   */
  boolean cleanSuccess = false;
  /**
   * Cleared when the user leaves through home or back; it keeps the result page from opening for a
   * screen that is being closed.
   */
  boolean active = true;
  /**
   * Guards slideOutList so the click listener can start the clean only once.
   */
  private boolean cleanRequested = false;
  /**
   * Result of bindService; onDestroy unbinds only when this is true.
   */
  private boolean serviceBound = false;
  /**
   * Last value written to the bar by a progress animator, used as the start of the next animation.
   */
  int currentProgress;
  /**
   * Bar units added per scanned app; set in onScanStarted.
   */
  int perAppProgressStep;
  /**
   * Pixel distance the loading layout and list move up when the summary shows, and back down
   * before cleaning.
   */
  int translationOffset;
  /**
   * Bar value reached by the per-app steps so far.
   */
  int progressBase;
  private int appCount;
  private int scannedCount;

  private CleanMenuHelper menuHelper;

  /**
   * Created with the instance, so it exists before any service callback posts to it.
   */
  CleanHandler handler = new CleanHandler(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_clean);

    // Ads load only when the user is neither premium nor ad-free.
    if (!FormatUtils.isPremium(this) && !FormatUtils.isAdFree(this)) {
      new AdLoader(this, 1).load();
    }

    toolbar = (Toolbar) this.findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.drawable.actionbar_back);
    this.setTitle(getString(R.string.clean_function_entry_title));

    translationOffset =
        getResources().getDimensionPixelSize(R.dimen.clean_loading_layout_translation);

    scanningLayout = findViewById(R.id.scanning_layout);
    scanLoadingLayout = findViewById(R.id.scan_loading_layout);
    loadingLayout = findViewById(R.id.loading_layout);
    listView = (ListView) findViewById(R.id.lv);

    scanLoadingIcon = (ImageView) findViewById(R.id.scan_loading);
    completeIcon = (ImageView) findViewById(R.id.id_clean_complete_icon);
    junkInfoText = (TextView) findViewById(R.id.junk_files_info);
    statusText = (TextView) findViewById(R.id.scan_status);
    waveView = (WaveView) findViewById(R.id.waveLoadingView);

    bottomButtonLayout = findViewById(R.id.clean_bottom_btn_layout);
    bottomButtonIcon = (ImageView) findViewById(R.id.clean_bottom_btn_tag_icon);
    timeProgressLayout = findViewById(R.id.timeProgressbarLayout);
    timeProgressBar = (CircleProgressBar) findViewById(R.id.timeProgressbar);
    timeProgressText = (TextView) findViewById(R.id.timeProgress);
    stopButtonText = (TextView) findViewById(R.id.clean_stop_btn);
    progressBar = (ProgressBar) findViewById(R.id.clean_bottom_progressBar);
    // The bottom button stays inactive until startCountdown gives it cleanClickListener.
    bottomButtonLayout.setEnabled(false);
    bottomButtonLayout.setOnClickListener(null);

    waveHelper = new WaveHelper(waveView, true);
    waveView.setBorder(getResources().getDimensionPixelSize(R.dimen.wave_view_circle_border_width),
        ContextCompat.getColor(this, R.color.white));
    waveView.setAmplitudeRatio(0.03f);
    waveView.setShapeType(WaveView.ShapeType.CIRCLE);
    waveView.setWaveColor(ContextCompat.getColor(this, R.color.wave_behind_wave_color),
        ContextCompat.getColor(this, R.color.wave_front_wave_color));

    stopButtonText.setText(R.string.scanning);
    bottomButtonIcon.setImageResource(R.drawable.action_resource_search);

    // Intent extras are read before binding, because onServiceConnected chooses its branch from
    // intentJunkSize and the flags reset here.
    handleIntent(getIntent());

    menuHelper = new CleanMenuHelper(this);
    // When the menu helper handles the intent, no bind happens here; its rescan callback binds
    // later instead.
    boolean started = menuHelper.handleIntent(getIntent());
    menuHelper.rescanCallback = new CleanMenuHelper.RescanCallback() {

      @Override
      public final void onRescan() {
        Intent intent = new Intent(HorseJC.this, AgCS.class);
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
      }
    };
    if (!started) {
      // Start scan service
      Intent intent = new Intent(this, AgCS.class);
      serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

  }

  private void handleIntent(Intent intent) {
    if (intent != null) {
      // Missing extras read as 0, which leaves the later branches to preferences and random
      // values.
      intentJunkSize = intent.getLongExtra("junk_size", 0);
      uselessCount = intent.getIntExtra("useless_count", 0);
      String toggle = intent.getStringExtra("from_toggle");
      String notification = intent.getStringExtra("from_notification");
      intent.getStringExtra("from_floating_notification");
      // A toggle launch and a notification launch are logged differently; only the notification
      // launch also updates the notification and posts a SearchEvent.
      if (toggle != null) {
        EventTracker.logEvent(HorseJC.this, "notification", "click_toggle");
      } else if (notification != null) {
        NotificationHelper.updateNotification(this, 119, false);
        EventTracker.logEvent(HorseJC.this, "notification", "click_notice");
        EventBus.getDefault().post(new SearchEvent("fb_mobile_search"));
      }

      // Outside notification launches, a pending clean clears the clean-complete and scan-complete
      // flags so the finished-clean branch in onServiceConnected is not taken.
      if (notification == null && FormatUtils.isCleanNeeded(HorseJC.this)) {
        FormatUtils.setCleanComplete(HorseJC.this, false);
        FormatUtils.setScanComplete(HorseJC.this, false);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A relaunch into the same instance updates the intent fields but does not bind again.
    handleIntent(intent);
  }

  ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder must be AgCS.CleanBinder; its service field gives direct access to the scan
      // state.
      scanService = ((AgCS.CleanBinder) service).service;
      scanService.callback = HorseJC.this;
      // Already cleaned with nothing pending: no scan UI is shown; the result page opens at once
      // and the activity closes.
      if (getSharedPreferences("CleanAndroid", 0).getBoolean(
          "is_clean_complete", false) && !FormatUtils.isCleanNeeded(HorseJC.this)) {
        scanningLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        if (active) {
          EventTracker.logEvent(HorseJC.this, "junkclean", "clean_success");
          cleanSuccess = true;
          FormatUtils.showResultPage(HorseJC.this, junkSize, "PAGE_CLEAN", true);

          // The time of the finished clean is stored only when a positive size was shown.
          if (junkSize > 0
              && HorseJC.this != null) {
            SharedPreferences.Editor edit =
                HorseJC.this.getSharedPreferences("CleanAndroid", 0)
                    .edit();
            edit.putLong("clean_complete_last_time",
                System.currentTimeMillis());
            edit.apply();
          }
        }
        finish();
      } else if ((getSharedPreferences("CleanAndroid", 0).getBoolean(
          "is_scan_complete", false)
          && FormatUtils.getScannedJunkSize(HorseJC.this) > 0)
          || intentJunkSize > 0) {
        // Scan complete: proceed to clean
        scanningLayout.setVisibility(View.VISIBLE);
        // From here the replay animation, not the service, drives the UI.
        scanFinished = true;
        resetScanUi();
        // resetScanUi set the bar to 10000 units; the replay uses a 0 to 100 scale through
        // updateProgressForSize.
        progressBar.setMax(100);
        setCleanState(STATE_SCANNING);
        // The intent size wins over the stored scan size.
        if (intentJunkSize > 0) {
          junkSize = intentJunkSize;
        } else {
          junkSize = FormatUtils.getScannedJunkSize(HorseJC.this);
        }

        if (uselessCount == 0) {
          uselessCount = (HorseJC.this == null) ? 0 : HorseJC.this.getSharedPreferences(
              "CleanAndroid", 0).getInt("scanned_empty_files_count", 0);
        }
        // A zero size is replaced with FormatUtils.randomBetween(200, 1000).
        if (junkSize == 0L) {
          junkSize = FormatUtils.randomBetween(200, 1000);
        }
        if (uselessCount == 0) {
          // Gives a count from 100 to 399.
          uselessCount = new Random().nextInt(300) + 100;
        }

        // Final copies for the listener; animToCount is a float so the replay can divide by it.
        final float animToCount = uselessCount;
        final long animFromSize = junkSize;
        // Takes the service's items only once; a list already set by onScanFinished is kept.
        if (junkItems == null) {
          junkItems = new ArrayList<>(scanService.items);
        }
        // With no items, three category items are built so the replay and summary have rows to
        // show.
        if (junkItems == null || junkItems.isEmpty()) {
          junkItems = new ArrayList<>();  // Fake data

          long[] fakeSizes;
          // Without an intent size, the item sizes come from stored scan totals in preferences,
          // defaulting to 0.
          if (intentJunkSize == 0) {
            fakeSizes = new long[4];
            if (HorseJC.this != null) {
              SharedPreferences prefs =
                  HorseJC.this.getSharedPreferences("CleanAndroid", 0);
              fakeSizes[0] = prefs.getLong("scanned_junk_size", 0);
              fakeSizes[1] = prefs.getLong("scanned_sys_cache_size", 0);
              fakeSizes[2] = prefs.getLong("scanned_process_cache_size", 0);
              fakeSizes[3] = prefs.getLong("scanned_thumbnail_size", 0);
            }
          } else {
            long totalSize = intentJunkSize;
            Random random = new Random();
            // With an intent size, cache gets 60 to 69 percent, thumbnails 1 to 5 percent and
            // memory the rest; for 1,000,000 bytes at 65 and 3 percent that is 650,000, 30,000 and
            // 320,000.
            int cacheSizePercent = 60 + random.nextInt(10);
            int thumbnailSizePercent = 1 + random.nextInt(5);
            long cacheSizePercentSize = totalSize * cacheSizePercent / 100;
            long thumbnailSizePercentSize = totalSize * thumbnailSizePercent / 100;
            fakeSizes = new long[] {
                totalSize, cacheSizePercentSize, totalSize - cacheSizePercentSize
                - thumbnailSizePercentSize, thumbnailSizePercentSize };
          }
          // The items take their sizes from indexes 1 to 3 of fakeSizes.
          CacheNode appCacheItem =
              new CacheNode(HorseJC.this, getString(R.string.cache_junk),
                  CacheType.APP_SYSTEM_CACHE, fakeSizes[1], SelectState.INVERT, true);
          junkItems.add(appCacheItem);

          CacheNode processMemItem =
              new CacheNode(HorseJC.this, getString(R.string.memory_junk),
                  CacheType.PROCESS_MEMORY, fakeSizes[2], SelectState.INVERT, true);
          junkItems.add(processMemItem);

          File thumbnailDir = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
          CacheNode photoThumbnailItem =
              new CacheNode(HorseJC.this, getString(R.string.gallery_thumbnails),
                  CacheType.PHOTO_THUMBNAILS, fakeSizes[3], SelectState.INVERT, true);
          junkItems.add(photoThumbnailItem);
        }
        // Animates a float from 0 to the item count over two seconds; each frame derives a size
        // and an item name from it.
        scanAnimator = new ValueAnimator();

        scanAnimator.setObjectValues(0f, animToCount);
        scanAnimator.setDuration(2000);
        scanAnimator.addUpdateListener(new AnimatorUpdateListener() {

          /**
           * Counts through the found items and shows the matching size and item name.
           */
          @Override
          public final void onAnimationUpdate(ValueAnimator animation) {
            // Set size of files animation
            int val = (int) ((Float) animation.getAnimatedValue()).floatValue();
            // The size grows in step with the count; for example val 150 of 300 with junkSize
            // 300,000,000 gives 150,000,000.
            long size = (long) (val * animFromSize / animToCount);

            CacheNode c;
            String appName = null;
            List<CacheNode> junkItems_ = junkItems;
            // If the first item has children, names are drawn from those children instead of the
            // top-level list.
            if (junkItems_ != null
                && junkItems_.size() > 0
                && junkItems_.get(0).children != null
                && junkItems_.get(0).children.size() > 0) {
              junkItems_ = junkItems_.get(0).children;
            }
            if (junkItems_ != null && !junkItems_.isEmpty()) {
              int index = val < 0 ? 0 : val;
              // Values past the end wrap around the list; for example val 7 with 3 items picks
              // index 7 % 3 = 1.
              index = index > junkItems_.size() - 1 ? val % junkItems_.size() : index;
              c = junkItems_.get(index);
              if (c != null && !TextUtils.isEmpty(c.displayName)) {
                appName = c.displayName;
              }
            }

            updateSizeLabel(size);
            if (!TextUtils.isEmpty(appName)) {
              if (stopButtonText.getVisibility() == View.VISIBLE) {
                stopButtonText.setVisibility(View.GONE);
              }
              if (bottomButtonIcon.getVisibility() == View.VISIBLE) {
                bottomButtonIcon.setVisibility(View.GONE);
              }
            }
            statusText.setText(appName);
            // The bar shows size as a percentage of junkSize on the 0 to 100 scale set above.
            updateProgressForSize(size, junkSize);
          }
        });
        // The shared listener opens the summary once the replay ends.
        scanAnimator.addListener(animatorListener);
        scanAnimator.start();
      } else if (!scanService.isScanning()) {
        // Scanning not yet started: start it
        scanningLayout.setVisibility(View.VISIBLE);
        resetScanUi();
        // Fresh scan: the bar starts at 500 of 10000 units.
        progressBar.setProgress(500);
        // 10000 * 100 / 1000 is 1000 units, reached linearly over two seconds.
        animateProgressTo(10000 * 100 / 1000, 2000);
        // The label runs from 5120 KB to a random value from 5120 to 25599 KB, and track makes
        // each frame update scannedSize.
        animateJunkSize(1024 * 5, new Random().nextInt(1024 * 20) + 1024 * 5, 2000, true);
        // startScan comes after the UI is reset, so its callbacks find the bar and handler ready.
        scanService.startScan();
        setCleanState(STATE_SCANNING);
      } else {  // Scan in progress
        scanningLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        // Reconnecting during a scan shows the service's current total, if any.
        if (scanService.isScanning() && scanService.scannedSize > 0) {
          updateSizeLabel(scanService.scannedSize);
        }
      }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      scanService.callback = null;
      scanService = null;
    }
  };
  private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
      // The timeout is cancelled so it cannot post to the handler after the summary has taken
      // over.
      handler.removeCallbacks(progressTimeoutRunnable);
      showScanResults();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
  };

  View.OnClickListener cleanClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View v) {
      // The first click disables later ones; the countdown's end sets the same flag.
      if (!cleanRequested) {
        cleanRequested = true;
        if (countdownAnimator != null) {
          countdownAnimator.cancel();
          timeProgressLayout.setVisibility(View.GONE);
        }
        slideOutList();
        // The bar restarts at 0 on its 0 to 100 scale for the clean.
        progressBar.setProgress(0);
        EventTracker.logEvent(HorseJC.this, "junkclean", "cleannow");
      }
    }
  };

  /**
   * Shows the scan summary list and slides the loading layout up.
   */
  private void showScanResults() {
    // The bar is set full on a 0 to 100 scale whether the scan or a replay got here.
    stopLoadingAnimation();
    progressBar.setMax(100);
    progressBar.setProgress(100);

    // Real data
    List<CacheNode> scanned = junkItems;
    Map<CacheType, Long> real_map = new HashMap<>();
    // One size per category is taken from the items; a later item of the same type overwrites an
    // earlier one, and missing categories get 0.
    if (scanned != null && scanned.size() != 0) {
      for (CacheNode n : scanned) {
        if (n.type == CacheType.APP_SYSTEM_CACHE) {
          real_map.put(CacheType.APP_SYSTEM_CACHE, n.totalSize);
        } else if (n.type == CacheType.PHOTO_THUMBNAILS) {
          real_map.put(CacheType.PHOTO_THUMBNAILS, n.totalSize);
        } else if (n.type == CacheType.PROCESS_MEMORY) {
          real_map.put(CacheType.PROCESS_MEMORY, n.totalSize);
        }
      }
      if (!real_map.containsKey(CacheType.APP_SYSTEM_CACHE)) {
        real_map.put(CacheType.APP_SYSTEM_CACHE, 0L);
      }
      if (!real_map.containsKey(CacheType.PHOTO_THUMBNAILS)) {
        real_map.put(CacheType.PHOTO_THUMBNAILS, 0L);
      }
      if (!real_map.containsKey(CacheType.PROCESS_MEMORY)) {
        real_map.put(CacheType.PROCESS_MEMORY, 0L);
      }

    } else {  // fake data
      // With no items, junkSize is split a third to cache and two thirds to memory; 1000 gives 333
      // and 666 after integer division.
      real_map.put(CacheType.APP_SYSTEM_CACHE, (junkSize * 1 / 3));
      real_map.put(CacheType.PHOTO_THUMBNAILS, 0L);
      real_map.put(CacheType.PROCESS_MEMORY, (junkSize * 2 / 3));
    }

    final List<SummaryItem> list = new ArrayList<>();
    list.add(new SummaryItem(getString(R.string.cache_junk),
        FormatUtils.formatSize(real_map.get(CacheType.APP_SYSTEM_CACHE))));
    list.add(new SummaryItem(getString(R.string.gallery_thumbnails),
        FormatUtils.formatSize(real_map.get(CacheType.PHOTO_THUMBNAILS))));
    list.add(new SummaryItem(getString(R.string.memory_junk),
        FormatUtils.formatSize(real_map.get(CacheType.PROCESS_MEMORY))));

    // Resource id 0 is never inflated because getView builds each row itself.
    adapter = new ArrayAdapter<SummaryItem>(this, 0, list) {

      @Override
      public final View getView(int position, View convertView, ViewGroup parent) {
        SummaryItem item = list.get(position);
        // A new row is inflated on every call; convertView is not reused.
        convertView = LayoutInflater.from(HorseJC.this).inflate(R.layout.clean_list_item, null);
        ((TextView) convertView.findViewById(R.id.clean_files_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.clean_files_summary)).setText(item.summary);
        return convertView;
      }
    };

    listView.setAdapter(adapter);

    slideOutAnimator = new AnimatorSet();

    // Both views move up by translationOffset together, so the list takes the place of the loading
    // layout.
    ObjectAnimator hide_loading_anim =
        ObjectAnimator.ofFloat(scanLoadingLayout, "translationY", 0, -translationOffset);
    ObjectAnimator show_anim =
        ObjectAnimator.ofFloat(listView, "translationY", 0, -translationOffset);

    slideOutAnimator.addListener(new AnimatorListener() {

      @Override
      public final void onAnimationStart(Animator animation) {
        statusText.setVisibility(View.GONE);
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {

      }

      @Override
      public final void onAnimationEnd(Animator animation) {
        listView.setVisibility(View.VISIBLE);
        // The countdown starts only after the list has fully slid in and is visible.
        startCountdown();
      }

      @Override
      public final void onAnimationCancel(Animator animation) {

      }
    });
    slideOutAnimator.playTogether(hide_loading_anim, show_anim);
    slideOutAnimator.setDuration(500);
    slideOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    slideOutAnimator.start();
  }

  /**
   * Enables the clean button and counts down before cleaning starts by itself.
   */
  private void startCountdown() {
    timeProgressLayout.setVisibility(View.VISIBLE);
    bottomButtonIcon.setVisibility(View.GONE);
    bottomButtonLayout.setEnabled(true);
    bottomButtonLayout.setOnClickListener(cleanClickListener);
    timeProgressBar.setMax(100);
    // Runs 0 to 100 over four seconds; reaching the end starts the clean.
    countdownAnimator = ValueAnimator.ofInt(0, 100);
    countdownAnimator.addUpdateListener(new AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null) {
          int progress = (Integer) animation.getAnimatedValue();

          if (timeProgressLayout != null) {
            timeProgressBar.setProgress(progress);
          }

          // The digit changes only on frames whose value is a multiple of 25: 0 shows 4, 25 shows
          // 3, 50 shows 2, 75 shows 1 and 100 shows 0.
          if (progress % 25 == 0 && timeProgressText != null) {
            timeProgressText.setText("" + (4 - progress / 25));
          }

          if (stopButtonText != null) {
            stopButtonText.setVisibility(View.VISIBLE);
            stopButtonText.setText(R.string.clean_now_count_time);
          }

          // The bottom bar fills with the countdown, using progress out of 100.
          updateProgressForSize(progress, 100);
        }
      }
    });
    countdownAnimator.addListener(new AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Setting cleanRequested here keeps a later click from starting the clean again.
        cleanRequested = true;
        timeProgressLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        slideOutList();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    countdownAnimator.setDuration(4000);
    countdownAnimator.start();
  }

  /**
   * Slides the summary rows out one after another.
   */
  private void slideOutList() {
    slideOutAnimations = new ArrayList<>();
    // Only rows with a view on screen animate; getChildAt indexes visible children.
    for (int i = 0; i < adapter.getCount(); i++) {
      View view = listView.getChildAt(i);
      if (view != null) {
        Animation anim =
            AnimationUtils.loadAnimation(HorseJC.this, R.anim.slide_out_right);
        // Rows leave 200 ms apart; three rows start at 0, 200 and 400 ms.
        anim.setStartOffset(i * 200);

        // Only the last row's animation carries the listener, so the next step begins after every
        // row has gone; if that row has no view, no next step is set.
        if (i == adapter.getCount() - 1) {
          // On last animation, animate to next step
          anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              if (listView != null) {
                listView.setVisibility(View.GONE);
              }

              if (timeProgressLayout != null) {
                timeProgressLayout.setVisibility(View.GONE);
              }
              slideUpLoadingLayout();
            }
          });
        }

        slideOutAnimations.add(anim);
        view.startAnimation(anim);
      }
    }
  }

  /**
   * Moves the loading layout back down and starts cleaning.
   */
  private void slideUpLoadingLayout() {
    ObjectAnimator anim =
        ObjectAnimator.ofFloat(scanLoadingLayout, "translationY", -translationOffset, 0);
    slideUpAnimator = anim;
    anim.addListener(new AnimatorListener() {

      @Override
      public final void onAnimationStart(Animator animation) {

      }

      @Override
      public final void onAnimationRepeat(Animator animation) {

      }

      @Override
      public final void onAnimationEnd(Animator animation) {
        // Cleaning starts after the layout is back in place; prepareClean runs every time, but a
        // new CleanTask is made only if none exists yet.
        AgCS cs = scanService;
        cs.prepareClean();
        if (cs.cleanTask == null) {
          cs.cleanTask = cs.new CleanTask();
          cs.cleanTask.execute();
        }
        // The count-down animation starts alongside the task; it does not wait for the task to
        // finish.
        startCleanAnimation(junkSize);
        setCleanState(STATE_CLEANING);
      }

      @Override
      public final void onAnimationCancel(Animator animation) {
      }
    });
    anim.setDuration(500);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.start();
  }

  /**
   * Counts the shown size down to 0 and closes the screen when done.
   */
  private void startCleanAnimation(long size) {
    // Loading anim layout -> clean button.
    // Animate size down to 0.
    loadingLayout.setVisibility(View.VISIBLE);
    startLoadingAnimation();

    timeProgressLayout.setVisibility(View.GONE);
    bottomButtonIcon.setVisibility(View.VISIBLE);
    bottomButtonIcon.setImageResource(R.drawable.ic_clean_on_button);
    final float deletedSize = size;
    // Counts the shown size from the full value to 0 over three seconds.
    completeAnimator = new ValueAnimator();
    completeAnimator.setObjectValues(deletedSize, 0f);
    completeAnimator.setDuration(3000);
    completeAnimator.addUpdateListener(new AnimatorUpdateListener() {

      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {
        long newSize =
            (long) ((Float) (animation.getAnimatedValue())).floatValue();
        String[] s = FormatUtils.splitSize(newSize);
        String newSizeText = s[0] + " " + s[1];
        FormatUtils.setHighlightedText(HorseJC.this, junkInfoText, 1.8f, s[0], newSizeText, R.color.white);
        // The bar shows the removed share; with 300 MB total and 100 MB left it shows 66.
        updateProgressForSize((long) deletedSize - newSize, (long) deletedSize);
      }
    });
    completeAnimator.addListener(new AnimatorListener() {

      @Override
      public final void onAnimationStart(Animator animation) {
        scanningLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {

      }

      @Override
      public final void onAnimationEnd(Animator animation) {
        // Animate scan icon + clean button out.
        scanningLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        bottomButtonLayout.setVisibility(View.GONE);

        completeIcon.setVisibility(View.VISIBLE);

        // The complete icon stays on screen for one second before the result page opens.
        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            // If the user has left, no result is recorded and the activity just finishes.
            if (active) {
              EventTracker.logEvent(HorseJC.this, "junkclean", "clean_success");
              cleanSuccess = true;
              FormatUtils.showResultPage(HorseJC.this, junkSize, "PAGE_CLEAN", true);
              if (junkSize > 0
                  && HorseJC.this != null) {
                SharedPreferences.Editor edit =
                    HorseJC.this.getSharedPreferences("CleanAndroid", 0).edit();
                edit.putLong("clean_complete_last_time", System.currentTimeMillis());
                edit.apply();
              }
            }
            finish();
          }
        }, 1000);
      }

      @Override
      public final void onAnimationCancel(Animator animation) {

      }
    });
    completeAnimator.start();
  }

  final void startLoadingAnimation() {
    if (scanLoadingIcon != null) {
      Animation animation;
      // Any running rotation is cleared first, so repeated calls do not stack animations.
      if (scanLoadingIcon.getAnimation() != null) {
        scanLoadingIcon.clearAnimation();
      }
      scanLoadingIcon.setVisibility(View.VISIBLE);
      animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      // One full turn every three seconds, repeating until stopLoadingAnimation clears it.
      animation.setRepeatCount(Animation.INFINITE);
      animation.setDuration(3000);
      animation.setInterpolator(new LinearInterpolator());
      scanLoadingIcon.startAnimation(animation);
      waveHelper.start();
    }
  }

  final void stopLoadingAnimation() {
    if (scanLoadingIcon != null) {
      if (scanLoadingIcon.getAnimation() != null) {
        scanLoadingIcon.clearAnimation();
      }
      scanLoadingIcon.setVisibility(View.GONE);
      // The wave stops together with the rotating icon.
      waveHelper.cancel();
    }
  }

  @Override
  public final void onScanStarted(List<ApplicationInfo> appList) {
    // appList must be non-empty, since its size divides the remaining range; for 40 apps with the
    // bar at 1000, the step is (7000 - 1000) / 40 = 150 and the timeout 2000 ms.
    appCount = appList.size();
    delayMs = appList.size() * 50;
    perAppProgressStep = (7000 - progressBar.getProgress()) / appList.size();
    progressBase = progressBar.getProgress();

    // If the apps do not all report within delayMs, progressTimeoutRunnable takes over.
    handler.postDelayed(progressTimeoutRunnable, delayMs);
  }

  @Override
  public final void onAppScanFinished() {
    // All apps reported in time, so the timeout is dropped before the memory phase starts.
    handler.removeCallbacks(progressTimeoutRunnable);
    handler.sendEmptyMessage(3);
  }

  Runnable progressTimeoutRunnable = new Runnable() {
    @Override
    public final void run() {
      handler.sendEmptyMessage(2);
      // Release the app scans that have not finished yet
      AgCS cs = scanService;
      int apps = appCount;
      int scanned = scannedCount;
      // Counts the latch down once for each app not yet reported; with 40 apps and 32 scanned,
      // that is 8 times.
      synchronized (cs.latch) {
        for (int i = 0; i < apps - scanned; i++) {
          cs.latch.countDown();
        }
      }
    }
  };

  @Override
  public final void onItemScanned(int numScanned, long sizeScanned, CacheNode item) {
    // The count is saved for progressTimeoutRunnable, which may run on another schedule.
    this.scannedCount = numScanned;
    // Reports are ignored during a replay and once the summary list has its adapter.
    if (!scanFinished && listView.getAdapter() == null) {
      Message msg = handler.obtainMessage();
      msg.obj = item;
      msg.what = 0;
      Bundle b = new Bundle();
      b.putLong("size", sizeScanned);
      msg.setData(b);
      handler.sendMessage(msg);
    }
  }

  @Override
  public final void onScanFinished(long scanned) {
    // A replay has already set junkItems and junkSize, so a late finish from the service is
    // ignored.
    if (!scanFinished) {
      scannedSize = scanned;
      long totalSize = scannedSize;
      junkItems = new ArrayList<>(scanService.items);
      // A zero total is replaced with a random size from FormatUtils.randomBetween(200, 1000).
      junkSize = totalSize == 0L ? FormatUtils.randomBetween(200, 1000) : totalSize;
      final Bundle b = new Bundle();
      b.putLong("size", scanned);

      Message msg = handler.obtainMessage();
      msg.obj = b;
      msg.what = 1;
      handler.sendMessage(msg);
    }
  }

  /**
   * Shows every scan view and starts the loading animation, with the bar on its 10000-unit scale
   * at 0.
   */
  private void resetScanUi() {
    startLoadingAnimation();
    if (progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
    statusText.setVisibility(View.VISIBLE);
    loadingLayout.setVisibility(View.VISIBLE);
    scanningLayout.setVisibility(View.VISIBLE);

    progressBar.setMax(10000);
    progressBar.setProgress(0);
  }

  /**
   * Shows the given size in the junk info text.
   */
  private void updateSizeLabel(long size) {
    // splitSize gives the number and unit separately; the number is drawn 1.8 times larger in
    // white.
    String[] s = FormatUtils.splitSize(size);
    String newSizeText = s[0] + " " + s[1];
    FormatUtils.setHighlightedText(HorseJC.this, junkInfoText, 1.8f, s[0], newSizeText, R.color.white);
  }

  final void animateProgressTo(int progress, long duration) {
    // Targets above 10000 are ignored, leaving the current animation running.
    if (progress <= 10000) {
      if (progressAnimator != null) {
        progressAnimator.cancel();
      }
      // Starts from the bar's real value, not currentProgress, so the bar does not jump.
      progressAnimator = ValueAnimator.ofInt(progressBar.getProgress(), progress);
      progressAnimator.setDuration(duration);
      progressAnimator.setInterpolator(new LinearInterpolator());
      progressAnimator.addUpdateListener(new AnimatorUpdateListener() {
        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
          currentProgress = (Integer) animation.getAnimatedValue();
          progressBar.setProgress(currentProgress);
        }
      });
      progressAnimator.start();
    }
  }

  /*
   * Animate deleted size text. Values are in kilobytes.
   */
  final void animateJunkSize(int fromSizeKb, int toSizeKb, long durationMs, boolean track) {
    if (sizeAnimator != null) {
      sizeAnimator.cancel();
    }
    sizeAnimator = ValueAnimator.ofInt(fromSizeKb, toSizeKb);
    sizeAnimator.setDuration(durationMs);
    sizeAnimator.setInterpolator(new LinearInterpolator());
    // When true, scannedSize follows the animated value, so a later item report is compared
    // against what is on screen.
    final boolean animatingToFinalSize = track;
    sizeAnimator.addUpdateListener(new AnimatorUpdateListener() {
      @Override
      public final void onAnimationUpdate(ValueAnimator animation) {
        long kb = ((Integer) animation.getAnimatedValue());
        long bytes = kb * 1024;
        updateSizeLabel(bytes);
        if (animatingToFinalSize) {
          scannedSize = bytes;
        }
      }
    });
    sizeAnimator.start();
  }

  private void updateProgressForSize(long size, long total) {
    int progress;
    // With no total, size is measured against 1 GiB and rounded up to steps: 5 MB gives 10, 200 MB
    // gives 30, 600 MB gives 58 and 1 GiB or more gives 90.
    if (total <= 0) {
      long maxSizeScanned = (1024L * 1024L * 1024L);
      if (size < maxSizeScanned) {
        progress = (int) (size * 100 / maxSizeScanned);
        if (progress <= 10) {
          progress = 10;
        } else if (progress <= 30) {
          progress = 30;
        }
      } else {
        progress = 90;
      }
    } else {
      // With a total, progress is size as a percentage of it; the caller must have set the bar's
      // max to 100.
      progress = (int) (size * 100 / total);
    }
    progressBar.setProgress(progress);
  }

  final void setCleanState(int state) {
    switch (state) {
    case STATE_SCANNING:
      break;
    case STATE_CLEANING:
      bottomButtonIcon.setVisibility(View.VISIBLE);
      stopButtonText.setVisibility(View.VISIBLE);
      bottomButtonIcon.setImageResource(R.drawable.ic_clean_on_button);
      stopButtonText.setText(R.string.cleaning);
      break;
    default:
      break;
    }
    // The countdown ring is hidden in every state.
    timeProgressLayout.setVisibility(View.GONE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.clean, menu);
    // The helper adds its own items after the clean menu is inflated.
    menuHelper.onCreateMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Leaving through home clears active, so a pending result page does not open.
    if (id == android.R.id.home) {
      active = false;
      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Returning to the screen allows the result page to open again.
    active = true;
    EventTracker.logEvent(HorseJC.this, "junkclean", "null");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // The menu helper handles back first; if it does, the activity stays open and active.
      if (menuHelper.onBackPressed()) {
        return true;
      }
      active = false;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // active is cleared so pending delayed tasks skip the result page.
    super.onDestroy();
    active = false;
    // Listeners go before end(), which calls onAnimationEnd again even on a finished animator.
    if (scanAnimator != null) {
      scanAnimator.removeAllListeners();
      scanAnimator.end();
    }
    if (completeAnimator != null) {
      completeAnimator.removeAllListeners();
      completeAnimator.end();
    }
    if (scanService != null) {
      // The service's work is stopped before the remaining animators end.
      scanService.stop();
    }
    if (slideOutAnimator != null) {
      slideOutAnimator.removeAllListeners();
      slideOutAnimator.end();
    }

    if (countdownAnimator != null) {
      // Update listeners are removed too, so end() does not write to views of a destroyed screen.
      countdownAnimator.removeAllUpdateListeners();
      countdownAnimator.removeAllListeners();
      countdownAnimator.end();
    }

    if (slideUpAnimator != null) {
      slideUpAnimator.removeAllListeners();
      slideUpAnimator.end();
    }

    stopLoadingAnimation();

    // View animations are cancelled with their listeners removed, so slideUpLoadingLayout cannot
    // start after destroy.
    if (slideOutAnimations != null) {
      for (Animation anim : slideOutAnimations) {
        anim.setAnimationListener(null);
        anim.cancel();
      }
    }

    if (listView != null && adapter != null) {
      for (int i = 0; i < adapter.getCount(); i++) {
        View v = listView.getChildAt(i);
        if (v != null) {
          v.clearAnimation();
        }
      }
    }

    if (handler != null) {
      handler.removeCallbacks(progressTimeoutRunnable);
      // Clears the timeout and every queued message, so CleanHandler gets nothing more from this
      // instance.
      handler.removeCallbacksAndMessages(null);
    }

    // Unbinds whenever a bind was made, connected or not.
    if (serviceBound) {
      unbindService(serviceConnection);
    }
    // A successful clean marks scan and clean complete, clears the pending flag and the stored
    // size, and posts JunkCleanedEvent; otherwise only a fail event is logged.
    if (!cleanSuccess) {
      EventTracker.logEvent(HorseJC.this, "junkclean", "clean_fail");
    } else {
      FormatUtils.setCleanComplete(this, true);
      FormatUtils.setScanComplete(this, true);
      FormatUtils.setCleanNeeded(this, false);
      getSharedPreferences("CleanAndroid", 0).edit().putLong("scanned_junk_size", 0).apply();
      EventBus.getDefault().post(new JunkCleanedEvent());
    }

    // The menu helper is released last, after all other cleanup has run.
    menuHelper.onDestroy();
  }
}
