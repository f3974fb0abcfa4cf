package com.quameza.clean.memory.security.speed.traffic;

import android.os.Handler;
import android.view.View;

/**
 * Shows the error text when the animation starts and hides it one second after it ends.
 */
final class ErrorAnimationListener implements com.c.a.a_2.a_3 {
    final AppLockOverlay overlay;

    ErrorAnimationListener(AppLockOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void a(com.c.a.a_2 animator) {
        overlay.errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(com.c.a.a_2 animator) {
        // dismiss error
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                overlay.errorText.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    @Override
    public void a() {
    }
}
