/*
 * Shows a small centered window that spins an icon, may free memory in the background, and then
 * shows a done dialog with an optional native ad. onCreate requests the ad for slot 2, centers the
 * layout and picks one of two paths from FormatUtils.shouldBoost: a 5 s spin while BoostTask scans
 * and kills running apps, or a 3 s spin with no work. Either delayed runnable ends in
 * hideRotateAndShowDone, which posts showDoneRunnable to build the dialog from cleanedSize,
 * processCount and whatever ad AdListener stored in adLoader. Any pause finishes the activity, and
 * onDestroy cancels the task, the animations and the pending dialog and unregisters the ad
 * listener.
 */
package com.quameza.clean.memory.security.speed.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.EventTracker;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.loader.AdCache;
import com.fw.basemodules.ad.loader.AdEntry;
import com.fw.basemodules.ad.loader.AdLoadListener;
import com.fw.basemodules.ad.loader.LoadedAd;
import com.fw.basemodules.ad.error.AdLoadError;
import com.fw.basemodules.utils.OmAsyncTask;
import com.fw.basemodules.ad.view.AdBigImgStyle;

import java.util.HashMap;
import java.util.Iterator;

public class BoostShortCutActivity extends Activity implements
        View.OnClickListener {

    /**
     * Created only on the boost path and null otherwise, which is why onDestroy checks it before
     * cancelling.
     */
    private BoostTask cleanTask;
    private Animation rotateAnimation;
    Animation doneAnimation, extraAnimation;
    /**
     * Written by scanProcesses on the BoostTask worker thread and read by showDoneDialog on the
     * main thread; it stays 0 on the no-boost path.
     */
    long cleanedSize;
    int processCount;
    /**
     * Main-thread handler that carries showDoneRunnable and finishRunnable, so onDestroy can
     * remove a dialog post that is still pending.
     */
    Handler handler = new Handler();
    Runnable finishRunnable = new FinishRunnable(this);
    Runnable showDoneRunnable = new ShowDoneRunnable(this);

    /**
     * The same instance is added under slot 2 in onCreate and removed under slot 2 in onDestroy,
     * so it must be kept in a field.
     */
    private AdLoadListener adListener = new AdListener(this);
    private AdCache adManager;

    /**
     * adShown is set once the dialog shows an ad; showSize is cleared by ShortDelayRunnable so the
     * dialog falls back to the title without a size.
     */
    boolean adShown = false, showSize = true;
    String adTag;
    /**
     * Last ad handed over by AdListener, whether loaded or cached; while it is null the dialog
     * shows no ad.
     */
    AdEntry adLoader;
    NativeAd nativeAd;

    private ImageView cleanBack;
    private TextView titleText;
    RelativeLayout shortcutLayout, doneDialog, frameLayout;
    ImageView doneIcon, rotateIcon, closeButton;
    TextView sizeText, hintText;
    AdBigImgStyle adView;

    /**
     * Must run on the main thread, which holds because it is only reached through showDoneRunnable
     * on handler; it attaches the ad only if one has arrived by the time the spin ends.
     */
    final void showDoneDialog() {
        doneDialog.setVisibility(View.VISIBLE);
        if (adLoader != null) {
            // If the slot has produced no ad yet, getAd gives null here and adView keeps the
            // visibility the layout gave it.
            NativeAd ad = (NativeAd) adLoader.getAd();
            if (ad != null) {
                nativeAd = ad;
                adView.setVisibility(View.VISIBLE);
                adView.showAd(ad, adLoader.getAdSource(), adTag);
                adShown = true;
            }
        }
        sizeText.setVisibility(View.VISIBLE);
        doneIcon.setVisibility(View.VISIBLE);
        hintText.setText(R.string.process_clean_done_summary);
        // Example: processCount 7 and a formatted size S give the first title, with S drawn 1.125
        // times larger, bold and white; with showSize false or nothing freed the second title is
        // used instead.
        if (showSize && cleanedSize > 0L) {
            String size = FormatUtils.formatSize(cleanedSize);
            String title = getString(R.string.process_clean_done_title, String.valueOf(processCount), size);
            TextView textView = sizeText;
            // highlight the cleaned size inside the title
            if (textView != null && !TextUtils.isEmpty(title)) {
                SpannableString spanText = new SpannableString(title);
                // indexOf finds the first copy of the size in the title; if the translated string
                // does not contain it verbatim, start is -1 and sizeText keeps the text from the
                // layout.
                int start = title.indexOf(size);
                if (start != -1) {
                    if (!TextUtils.isEmpty(spanText)) {
                        spanText.setSpan(new RelativeSizeSpan(1.125F), start, start + size.length(), 0);
                        spanText.setSpan(new StyleSpan(Typeface.BOLD), start, start + size.length(), 0);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(spanText);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), start,
                            start + size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(builder);
                }
            }
        } else {
            sizeText.setText(getString(R.string.process_clean_done_title2));
        }
        // The listener attached here does nothing, so the dialog stays up until the user closes it
        // or the activity finishes.
        doneAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        doneAnimation.setAnimationListener(new DoneAnimationListener(this));
        doneDialog.startAnimation(doneAnimation);
    }

    /**
     * Reached once by whichever delay runnable fires; removing before posting leaves at most one
     * showDoneRunnable in the queue.
     */
    final void hideRotateAndShowDone() {
        rotateIcon.clearAnimation();
        rotateIcon.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(showDoneRunnable);
        handler.post(showDoneRunnable);
    }

    /**
     * Runs on the BoostTask worker thread; processCount is the number of map entries and
     * cleanedSize the sum of its Long values, so an empty map gives 0 and 0 and BoostTask then
     * kills nothing.
     */
    final void scanProcesses() {
        HashMap map = MemoryManager.getRunningAppsMemory(this, null);
        processCount = map.size();
        cleanedSize = 0L;
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            cleanedSize += (Long) iterator.next();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations shows the window with no enter transition.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_boost_clean);

        adManager = AdCache.getInstance(getApplicationContext());
        // The listener is added before loadAd so the results of this load are delivered to it.
        adManager.addListener(2, adListener);
        adManager.loadAd(2);

        frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
        shortcutLayout = (RelativeLayout) findViewById(R.id.shortcut);
        cleanBack = (ImageView) findViewById(R.id.clean_back);
        rotateIcon = (ImageView) findViewById(R.id.clean_rotate);
        titleText = (TextView) findViewById(R.id.text);
        doneDialog = (RelativeLayout) findViewById(R.id.done_dialog);
        doneIcon = (ImageView) findViewById(R.id.icon_clean_done);
        sizeText = (TextView) findViewById(R.id.clean_process_size);
        hintText = (TextView) findViewById(R.id.clean_process_done_hint);
        closeButton = (ImageView) findViewById(R.id.clean_process_close_btn);
        // ImageView.setAlpha(int) takes 0 to 255, so 60 leaves the close button about a quarter
        // opaque.
        closeButton.setAlpha(60);
        adView = (AdBigImgStyle) findViewById(R.id.ad);
        TextView actionText = (TextView) adView.findViewById(R.id.ad_action);
        actionText.setBackgroundResource(R.drawable.guide_start_btn_bg);

        closeButton.setOnClickListener(new CloseClickListener(this));
        // Centers shortcutLayout in the window, which is 90% of the screen wide: each margin is half
        // the window minus half the view. Example: a 1080 px screen (972 px window) and a 400 px
        // view give leftMargin 286.
        shortcutLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int itemViewHeight = shortcutLayout.getMeasuredHeight();
        final int itemViewWidth = shortcutLayout.getMeasuredWidth();
        final int widthScreen = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        // The top margin uses the full screen height, while the width uses the 90% window width
        // set at the end of onCreate.
        final int heightScreen = getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shortcutLayout.getLayoutParams();
        int leftMargin = widthScreen / 2 - itemViewWidth / 2;
        int topMargin = heightScreen / 2 - itemViewHeight / 2;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        frameLayout.updateViewLayout(shortcutLayout, params);

        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.boost_clean_rotate);
        }

        // Only the boost path starts BoostTask; the spin length always equals the delay, 5000 ms
        // or 3000 ms, so the icon stops just as the dialog appears.
        boolean needsBoost = FormatUtils.shouldBoost(this);
        if (needsBoost) {
            rotateAnimation.setDuration(5000);
            rotateIcon.startAnimation(rotateAnimation);
            cleanTask = new BoostTask(this);
            cleanTask.execute(new Object[0]);
            // This is a new Handler, not the field, so onDestroy does not remove this delayed
            // runnable; the isFinishing check in ShowDoneRunnable keeps it from building a dialog
            // after the screen closes.
            new Handler().postDelayed(new LongDelayRunnable(this), 5000);
        } else {
            rotateAnimation.setDuration(3000);
            rotateIcon.startAnimation(rotateAnimation);
            new Handler().postDelayed(new ShortDelayRunnable(this), 3000);
        }
        EventTracker.logEvent(this, "desktop_boost", "null");

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Shrinks the window to 90% of the display width, the same factor used for centering
        // above.
        lp.width = (int) (display.getWidth() * 0.90);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the screen never lingers in the background; leaving it
        // for any reason closes it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and reports the key as consumed; every other key goes to the
        // default handling.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any clicked view other than the done dialog closes the screen.
        if (id != R.id.done_dialog) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a dialog post that is still pending, and cancel(true) asks the worker to stop
        // before it kills more processes.
        handler.removeCallbacks(showDoneRunnable);
        if (cleanTask != null) {
            cleanTask.cancel();
        }
        if (doneAnimation != null) {
            doneAnimation.cancel();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (extraAnimation != null) {
            extraAnimation.cancel();
        }
        // Unregisters under the same slot 2 used in onCreate, then drops the cache and the held ad
        // so no late callback can show it.
        adManager.removeListener(2, adListener);
        adManager = null;
        adLoader = null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /** Scans the running apps for the done dialog's count and size, then kills them. */
    static final class BoostTask extends OmAsyncTask<Object, Void, Object> {
        final BoostShortCutActivity activity;

        BoostTask(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The last boost time is saved and processes are killed only when the scan found more
            // than 0; the kill list comes from a separate getRunningAppPackages call, not from the
            // scanned map.
            activity.scanProcesses();
            if (activity.cleanedSize > 0L) {
                FormatUtils.setLastBoostTime(activity, System.currentTimeMillis());
                MemoryManager.killProcesses(activity, MemoryManager.getRunningAppPackages(activity, true));
            }
            return null;
        }

        void cancel() {
            // true lets the running worker thread be interrupted.
            cancel(true);
        }
    }

    /**
     * Posted by AdListener.onAdClicked through the activity handler, so finish runs on the main
     * thread.
     */
    static final class FinishRunnable implements Runnable {
        final BoostShortCutActivity activity;

        FinishRunnable(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.finish();
        }
    }

    static final class ShowDoneRunnable implements Runnable {
        final BoostShortCutActivity activity;

        ShowDoneRunnable(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Skips the dialog when the activity is already finishing, for example after a pause
            // or Back during the spin.
            if (!activity.isFinishing()) {
                activity.showDoneDialog();
            }
        }
    }

    /** Keeps the ad of slot 2 for the done dialog; a click on the ad closes the screen. */
    static final class AdListener implements AdLoadListener {
        final BoostShortCutActivity activity;

        AdListener(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onAdLoaded(LoadedAd loadedAd) {
            // Loaded and cached deliveries both overwrite adLoader, so the dialog shows the last
            // ad delivered before the spin ended.
            activity.adLoader = loadedAd;
        }

        @Override
        public void onError(AdLoadError error) {
        }

        @Override
        public void onAdClicked() {
            activity.handler.post(activity.finishRunnable);
        }

        @Override
        public void onAdCached(LoadedAd loadedAd) {
            activity.adLoader = loadedAd;
        }
    }

    /** The dialog stays until it is closed. */
    static final class DoneAnimationListener implements Animation.AnimationListener {
        final BoostShortCutActivity activity;

        DoneAnimationListener(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    static final class CloseClickListener implements View.OnClickListener {
        final BoostShortCutActivity activity;

        CloseClickListener(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    /** End of the 5 s spin of a boost: the done dialog with the count and size. */
    static final class LongDelayRunnable implements Runnable {
        final BoostShortCutActivity activity;

        LongDelayRunnable(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideRotateAndShowDone();
        }
    }

    /** End of the 3 s spin when no boost was due: the done dialog without a size. */
    static final class ShortDelayRunnable implements Runnable {
        final BoostShortCutActivity activity;

        ShortDelayRunnable(BoostShortCutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Cleared before the dialog is built so it uses the title without a size; cleanedSize
            // is 0 on this path anyway.
            activity.showSize = false;
            activity.hideRotateAndShowDone();
        }
    }
}
