/*
 * Turns each step of the 0-to-100 progress animation into an amount of memory, shows it as
 * highlighted size text, makes the scanning views visible, and sets the bottom progress bar either
 * from the known total or from a fixed scale.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.view.View;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.nineoldandroids.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final int max;
    final long total;
    final HorseBt horseBt;

    ProgressUpdateListener(HorseBt horseBt, long total) {
        this.horseBt=horseBt;
        this.total = total;
        this.max = 100;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Computed in long arithmetic as value * total / 100; for example, step 40 of a 500 MiB
        // total gives 200 MiB.
        long available = ((Integer) animation.getAnimatedValue()).intValue() * total / max;
        if (horseBt.bottomProgressBar.getVisibility() == View.GONE) {
            horseBt.bottomProgressBar.setVisibility(View.VISIBLE);
        }

        String[] sizeParts = FormatUtils.splitSize(available);
        String info = sizeParts[0] + " " + sizeParts[1];
        FormatUtils.setHighlightedText(horseBt, horseBt.processInfo, 2.5f, sizeParts[0], info, R.color.white);
        horseBt.stopButton.setVisibility(View.VISIBLE);
        horseBt.loadingLayout.setVisibility(View.VISIBLE);
        horseBt.scanningLayout.setVisibility(View.VISIBLE);
        if (total > 0) {
            // With a positive total the bar tracks the animated step; for example, 200 of 500 MiB
            // gives 40.
            horseBt.bottomProgressBar.setProgress((int) ((100 * available) / total));
            return;
        }
        // no total known: scale against 800 MB, capped at 90 / 95
        long scaleProgress = 0;
        // For example, 300 MiB gives 37 and 780 MiB (2 percent short of the scale) gives 90.
        if (available >= 838860800) {
            scaleProgress = 95;
        } else if (((838860800 - available) * 100) / 838860800 <= 5) {
            scaleProgress = 90;
        } else {
            scaleProgress = (100 * available) / 838860800;
        }
        horseBt.bottomProgressBar.setProgress((int) scaleProgress);
    }
}
