/*
 * Gives a view a bounce effect by scaling both axes together through a short overshoot, dip and
 * settle sequence.
 */
package com.quameza.clean.memory.security.speed.animation;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public final class BounceAnimation extends BaseViewAnimator {

  public BounceAnimation() {
  }

  public final void prepare(View view) {
    // Both axes share the same keyframes, so the view keeps its proportions, and the last value
    // 1.0 returns it to normal size.
    getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.1F, 0.8F, 1.07F, 1.0F }), ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.1F, 0.8F, 1.07F, 1.0F }));
  }
}
