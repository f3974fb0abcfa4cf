// Stand-in for the maker's ad library class com.fw.basemodules.ad.view.AdFullScreenStyle (holder view of full-screen ad style 1; the result screen binds its children). No ad ever loads in this build: nothing is fetched and no listener is ever called back (no registry serves it): com.fw.basemodules.ad.view.AdFullScreenStyle.
package com.fw.basemodules.ad.view;


import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.basemodules.view.RobotoTextView;
import com.fw.basemodules.view.ShimmerFrameLayout;

public class AdFullScreenStyle extends RelativeLayout {
    public RelativeLayout rootLayout;
    public ImageView coverImage;
    public ImageView adIcon;
    public TextView titleText;
    public TextView summaryText;
    public RobotoTextView openButton;
    public RelativeLayout adLayout;
    public ShimmerFrameLayout openLayout;
    public ImageView coverImage2;
    public FrameLayout imageLayout;
    public LinearLayout detailLayout;
    public boolean showDelayed;

    public AdFullScreenStyle(Context context) {
        super(context);
    }

    public AdFullScreenStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
