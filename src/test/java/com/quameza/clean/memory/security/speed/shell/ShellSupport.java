package com.quameza.clean.memory.security.speed.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.quameza.clean.memory.security.speed.animal.Lion;
import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts Lion as the guide does and lets main-thread time pass about as fast as real time, so the
 * background jobs (real threads) keep up. Tests stay below Lion's 15 s service bind.
 */
final class ShellSupport {

    private static ActivityController<Lion> lion;

    private ShellSupport() {
    }

    static Lion startLion() {
        // Animations a former test left running would hold the animation library's frame loop.
        ValueAnimator.clearAllAnimations();
        lion = Robolectric.buildActivity(Lion.class, new Intent()).setup();
        pass(1000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return lion.get();
    }

    /** Destroys the started Lion, so its home leaves the event bus before the next test. */
    static void closeLion() {
        if (lion != null) {
            lion.pause().stop().destroy();
            lion = null;
        }
    }

    static void pass(long ms) {
        passUntil(() -> false, ms);
    }

    /** Passes time in 50 ms steps until the condition holds, at most ms. */
    static void passUntil(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets the drawer's slide play: time passes and the screen is drawn frame by frame. */
    static void animate(Activity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
