/*
 * Quartic ease-out curve 1 - (t-1)^4: 0 maps to 0, 0.5 to 0.9375 and 1 to 1, so motion slows
 * towards the end.
 */
package com.quameza.clean.memory.security.speed.device;

import android.view.animation.Interpolator;

public final class QuartOutInterpolator implements Interpolator
{
    @Override
    public final float getInterpolation(final float input) {
        return 1.0f - (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f);
    }
}
