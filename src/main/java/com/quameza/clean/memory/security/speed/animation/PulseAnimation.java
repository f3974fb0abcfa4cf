/*
 * Gives a view a pulse effect by scaling both axes together from normal size up by ten percent.
 */
package com.quameza.clean.memory.security.speed.animation;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public final class PulseAnimation extends BaseViewAnimator {


    public PulseAnimation() {
    }

    public final void prepare(View view) {
        // The final keyframe is 1.1, not 1.0, so the view ends enlarged.
        getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 1.1F}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 1.1F}));
    }
}
