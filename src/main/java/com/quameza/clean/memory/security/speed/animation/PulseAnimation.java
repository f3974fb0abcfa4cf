package com.quameza.clean.memory.security.speed.animation;

import android.view.View;

import com.c.a.i;

public final class PulseAnimation extends com.a.a.a.a_2 {


    public PulseAnimation() {
    }

    public final void a(View view) {
        a.a(i.a(view, "scaleY", new float[]{1.0F, 1.1F}), i.a(view, "scaleX", new float[]{1.0F, 1.1F}));
    }
}
