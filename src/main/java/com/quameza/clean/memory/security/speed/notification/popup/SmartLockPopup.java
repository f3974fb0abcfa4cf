/*
 * Builds a full-width overlay of notify_layout_smart_lock anchored at the top of the screen.
 * Tapping it opens ChargeReminderDialog, cancels notification 116 and removes the overlay. The
 * view is not attached here: callers must add rootView with layoutParams and set shown to true, or
 * dismiss leaves the window in place.
 */
package com.quameza.clean.memory.security.speed.notification.popup;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.ChargeReminderDialog;

public final class SmartLockPopup {
    public Context context;
    public WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;
    /**
     * Set to 3 in the constructor; both the constructor branch and the handler act only when it
     * equals 3.
     */
    public int state;

    public WindowManager windowManager;
    public View rootView;
    private View contentRoot;
    /**
     * A message with what 0 dismisses the overlay while state is 3, which lets a delayed message
     * close it automatically.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (SmartLockPopup.this.state == 3) {
                        SmartLockPopup.this.dismiss();
                        break;
                    }
                    break;
            }
            return false;
        }
    });
    public boolean shown;

    public SmartLockPopup(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService("window");
        // Because state is set just before it is checked, the branch below always runs.
        this.state = 3;
        this.inflater = LayoutInflater.from(this.context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = 1;
        this.layoutParams.flags = 32 | 512;
        if (this.state == 3) {
            this.layoutParams.flags |= 0x100;
            this.layoutParams.type = 2010;
            this.layoutParams.gravity = 49;
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            this.windowManager.getDefaultDisplay().getMetrics(displayMetrics2);
            this.layoutParams.windowAnimations = R.style.LockChargeNotificationAnim;
            this.layoutParams.gravity = 49;
            this.layoutParams.width = -1;
            // Width -1 fills the screen width, and the height comes from the
            // lock_charge_notify_height dimension.
            this.layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.lock_charge_notify_height);
            this.rootView = this.inflater.inflate(R.layout.notify_layout_smart_lock, null, false);
            this.contentRoot = this.rootView.findViewById(R.id.rootview);
            this.contentRoot.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Intent intent = new Intent(SmartLockPopup.this.context, ChargeReminderDialog.class);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.addFlags(268435456);
                    SmartLockPopup.this.context.startActivity(intent);
                    ((NotificationManager) SmartLockPopup.this.context.getSystemService("notification")).cancel(116);
                    SmartLockPopup.this.dismiss();
                }
            });
        }
    }

    public final void dismiss() {
        try {
            if (this.shown) {
                // Pending what-0 messages are removed so a delayed auto-dismiss cannot fire after
                // a manual one. If removeView throws, the exception is swallowed and shown stays
                // true.
                this.handler.removeMessages(0);
                this.windowManager.removeView(this.rootView);
                this.shown = false;
            }
        } catch (Exception e) {
        }
    }
}
