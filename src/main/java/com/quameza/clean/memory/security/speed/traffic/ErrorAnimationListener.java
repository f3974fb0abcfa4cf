/*
 * Shows the overlay's error text when its slide-in animation starts, and hides it one second after
 * the animation ends.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;

final class ErrorAnimationListener implements Animator.AnimatorListener {
    final AppLockOverlay overlay;

    ErrorAnimationListener(AppLockOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        overlay.errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // dismiss error
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                overlay.errorText.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
