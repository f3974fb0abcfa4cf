/*
 * Plain holder for an overlay window's attach state, its WindowManager, container layout and icon,
 * plus a static default size.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class OverlayViews {
    static int DEFAULT_SIZE = 200;
    public boolean attached;
    public WindowManager windowManager;
    public RelativeLayout container;
    public ImageView icon;

}
