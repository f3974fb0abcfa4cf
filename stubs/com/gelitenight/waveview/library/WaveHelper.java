// Stand-in for the wave animator that drives com.gelitenight.waveview.library.WaveView (no
// registry serves it): start() rolls the waves endlessly and, when asked, raises the water level;
// cancel() stops both.
package com.gelitenight.waveview.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {
    private final WaveView waveView;
    private final boolean animateLevel;
    private AnimatorSet animatorSet;

    public WaveHelper(WaveView waveView, boolean animateLevel) {
        this.waveView = waveView;
        this.animateLevel = animateLevel;
    }

    public void start() {
        cancel();
        waveView.setShowWave(true);
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator shift = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        animators.add(shift);
        if (animateLevel) {
            ObjectAnimator level = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.5f);
            level.setDuration(10000);
            level.setInterpolator(new DecelerateInterpolator());
            animators.add(level);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet = null;
        }
    }
}
