/*
 * Prepares a full-width hint view inflated from a layout, with WindowManager parameters for a
 * system-alert overlay pinned to the top of the screen, and removes that view on hide. The class
 * does not add the view itself. hide removes it only while the public shown flag is true, so code
 * that adds view with layoutParams is expected to set shown.
 */
package com.quameza.clean.memory.security.speed.traffic;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quameza.clean.memory.security.speed.R;

public class AccessibilityHintWindow {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View view;
    public boolean shown;
    private ImageView hintImage;

    public AccessibilityHintWindow(Context context, WindowManager wm) {
        this.windowManager = wm;

        view = LayoutInflater.from(context).inflate(R.layout.boost_accessbility_service_setting_hint, null, false);
        hintImage = (ImageView)view.findViewById(R.id.hint_image);

        //try to get screen width and height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        //init layout param
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP;
        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the overlay reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        //construct hint content area
        int contentHeight = context.getResources().getDimensionPixelOffset(R.dimen.boost_accessbility_service_setting_hint_height);
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = contentHeight;
    }

    public void hide() {
        // Exceptions from removeView are swallowed; if one is thrown, shown stays true.
        try {
            if (shown) {
                windowManager.removeView(view);
                shown = false;
            }
        } catch (Exception e) {
        }
    }

}
