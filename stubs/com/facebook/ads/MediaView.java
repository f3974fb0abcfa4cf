// Stand-in for the ad SDK class com.facebook.ads.MediaView (the media area of an ad; empty here) (no registry serves it): com.facebook.ads.MediaView.
package com.facebook.ads;


import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty frame in this stub, unlike the SDK's MediaView, which shows the ad's image or video.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
