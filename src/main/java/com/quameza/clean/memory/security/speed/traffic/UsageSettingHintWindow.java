/*
 * Prepares a full-width overlay hint anchored to the bottom of the screen, whose text is a string
 * resource formatted with the app name and whose close control removes the overlay. Adding the
 * view is left to other code. Like hide, the close click works only after the public shown flag
 * has been set to true once the view is added.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;

public class UsageSettingHintWindow {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;
    public boolean shown;

    public UsageSettingHintWindow(Context context, WindowManager wm) {
        this.windowManager = wm;

        view = LayoutInflater.from(context).inflate(R.layout.app_usage_setting_hint, null, false);
        // The close click goes through hide, so it does nothing unless shown is true.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        ((TextView)view.findViewById(R.id.app_usage_setting_hint)).setText(context.getString(R.string.app_lock_usage_setting_hint, context.getString(R.string.app_name)));

        //try to get screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        //init layout param
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays; older releases get
        // TYPE_SYSTEM_ALERT.
        layoutParams.type = android.os.Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.BOTTOM;
        // Not focusable and not touch modal: key input stays with the app below, and touches
        // outside the hint pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //construct hint content area
        int contentHeight = context.getResources().getDimensionPixelOffset(R.dimen.app_usage_setting_hint_height);
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = contentHeight;
    }

    public void hide() {
        // A failing removeView is ignored and leaves shown true.
        try {
            if (shown) {
                windowManager.removeView(view);
                shown = false;
            }
        } catch (Exception e) {
        }
    }

}
