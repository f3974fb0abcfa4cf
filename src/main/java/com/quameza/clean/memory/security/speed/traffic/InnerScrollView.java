/*
 * Lets a ScrollView nested in another keep its own gestures. On every event it intercepts, it asks
 * the parent given through setParentScrollView not to intercept, and it releases the parent when
 * the touch ends.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another ScrollView: while a touch on it goes on, the parent does not take
 * the gesture over, so the inner content scrolls on its own.
 */
public class InnerScrollView extends ScrollView {

    private ScrollView parentScrollView;

    public InnerScrollView(Context context) {
        super(context);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentScrollView != null) {
            int action = ev.getActionMasked();
            // True for DOWN and MOVE, false for UP and CANCEL, so the parent can intercept again
            // from the next gesture on.
            parentScrollView.requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
