package com.quameza.clean.memory.security.speed.animation;

import android.view.View;

import com.c.a.i;

public final class BounceAnimation extends com.a.a.a.a_2 {

  public BounceAnimation() {
  }

  public final void a(View view) {
    a.a(i.a(view, "scaleY", new float[] { 1.1F, 0.8F, 1.07F, 1.0F }), i.a(view, "scaleX", new float[] { 1.1F, 0.8F, 1.07F, 1.0F }));
  }
}
