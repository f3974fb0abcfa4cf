/*
 * Base class for the shell tests. It keeps Lion's controller from startLion until the @After
 * closeLion, so no activity outlives a test. It offers helpers that step the main looper forward
 * while background threads get real time, draw frames so animations move, send Back, and pop
 * started-activity intents. startLion clears the intents started during start-up, so a test's
 * next() sees only what its own actions started.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.quameza.clean.memory.security.speed.animal.Lion;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Main-thread time passes about as fast as real time, so background jobs keep up; tests stay below Lion's 15 s bind. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startLion and null again after closeLion.
     */
    private ActivityController<Lion> lion;

    Lion startLion() {
        // Animations left running by a former test would hold the animation library's frame loop.
        ValueAnimator.clearAllAnimations();
        // Started with an empty Intent, so Lion gets no action or extras.
        lion = Robolectric.buildActivity(Lion.class, new Intent()).setup();
        // One second of main-looper time lets start-up work posted by onCreate and onResume run.
        pass(1000);
        // Drops start-up launches, so each test's first next() gives the first intent its own
        // actions caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return lion.get();
    }

    @After
    public void closeLion() {
        // The null check makes a second call do nothing, as when a test calls closeLion itself and
        // @After calls it again.
        if (lion != null) {
            lion.pause().stop().destroy();
            lion = null;
        }
    }

    SharedPreferences prefs() {
        // The same CleanAndroid file SyncServiceTest reads ONLINE_LOG_LAST_TIME from.
        return app.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE);
    }

    static void pass(long ms) {
        // The condition is never true, so the full time passes: pass(1000) makes 20 steps.
        passUntil(() -> false, ms);
    }

    static void passUntil(BooleanSupplier condition, long ms) {
        // Each step sleeps 25 ms of real time and then idles the looper 50 ms. The condition is
        // checked before every step, so one that is true at once, or ms of 0 or less, idles
        // nothing.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the drawer slide: frames are drawn while time passes. */
    static void animate(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which the decor view has before
        // layout, so both are at least 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms move the looper 640 ms, drawing each frame so frame-driven animation
        // moves on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static void back(Activity activity) {
        // Only a key-down event is dispatched through the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static Intent next() {
        // Robolectric pops the oldest started-activity intent, or gives null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String nextName() {
        // Throws NullPointerException when no activity was started.
        return next().getComponent().getClassName();
    }
}
