package com.quameza.clean.memory.security.speed.shell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quameza.clean.memory.security.speed.animal.Lion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts Lion the way the launcher guide does and lets main-thread time pass while background jobs finish. */
final class ShellSupport {

    private ShellSupport() {
    }

    static Lion startLion() {
        Lion lion = Robolectric.buildActivity(Lion.class, new Intent()).setup().get();
        pass(1000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return lion;
    }

    /** Advances the main looper by ms in small steps, giving background threads time to post back. */
    static void pass(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
