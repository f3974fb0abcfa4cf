// Stand-in for the maker's library class com.fw.basemodules.view.ShimmerFrameLayout (a frame with a shimmer: the settings are kept, the frame is drawn plainly) (no registry serves it): com.fw.basemodules.view.ShimmerFrameLayout.
package com.fw.basemodules.view;


import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShimmerFrameLayout extends FrameLayout {
    private float baseAlpha = 1f;
    private float dropoff = 0.5f;
    private float tilt = 20f;
    private boolean animating;

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useDefaults() {
        baseAlpha = 1f;
        dropoff = 0.5f;
        tilt = 20f;
    }

    public void setBaseAlpha(float alpha) {
        baseAlpha = alpha;
        setAlpha(alpha);
    }

    public void setDropoff(float dropoff) {
        this.dropoff = dropoff;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void startShimmerAnimation() {
        animating = true;
    }

    public void stopShimmerAnimation() {
        animating = false;
    }
}
