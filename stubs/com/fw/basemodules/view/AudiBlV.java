// Stand-in for the maker's library class com.fw.basemodules.view.AudiBlV (the balloon ad view; shows nothing without ads) (no registry serves it): com.fw.basemodules.view.AudiBlV.
package com.fw.basemodules.view;


import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AudiBlV extends FrameLayout {
    public boolean isOpen;

    public AudiBlV(Context context) {
        super(context);
    }

    public AudiBlV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void close(boolean animate) {
        isOpen = false;
        setVisibility(View.GONE);
    }
}
