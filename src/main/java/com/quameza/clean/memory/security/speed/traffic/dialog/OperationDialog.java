/*
 * Builds a centred action-list dialog. The constructor inflates an empty list and records the
 * screen width, addAction appends one icon-and-label row per call, and show attaches the list,
 * hides the last row's divider and sizes the window. Rows must be added before show, since the
 * divider step and the content view are set there.
 */
package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;

public class OperationDialog {
    public Activity activity;
    public LayoutInflater inflater;
    Dialog dialog;
    ViewGroup rootView;
    int width;
    public LinearLayout actionLayout;

    public OperationDialog(final Activity activity) {
        this.activity = activity;
        dialog = new Dialog(this.activity, R.style.CustomDialogTheme);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        inflater = LayoutInflater.from(this.activity);
        rootView = (ViewGroup) inflater.inflate(R.layout.operation_dialog_layout, null);
        actionLayout = (LinearLayout) rootView.findViewById(R.id.layout);
    }

    /**
     * icon and text are resource ids; the listener runs on the row click and does not dismiss the
     * dialog.
     */
    public void addAction(final int icon, final int text, final View.OnClickListener listener) {
        final View view = inflater.inflate(R.layout.operation_dialog_item, null);
        ImageView actionIcon = (ImageView) view.findViewById(R.id.action_icon);
        TextView actionText = (TextView) view.findViewById(R.id.action_text);
        actionText.setText(activity.getString(text));
        actionIcon.setImageResource(icon);
        view.setOnClickListener(listener);
        actionLayout.addView(view);
    }

    public void show(DialogInterface.OnDismissListener dismissListener) {
        // Only the last row loses its divider, so dividers appear between rows but not below the
        // final one; an empty list skips this step.
        if ( actionLayout.getChildCount() > 0 ) {
            View lastView = actionLayout.getChildAt(actionLayout.getChildCount() - 1);
            View divider = lastView.findViewById(R.id.action_divider);
            if ( divider != null)
                divider.setVisibility(View.GONE);
        }
        dialog.setContentView(rootView);
        // A null dismissListener keeps whatever listener was set before.
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        dialog.show();
        Window window = dialog.getWindow();
        // Four fifths of the screen width, for example 864 px on a 1080 px screen.
        window.setLayout(width  * 4/5, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void dismiss() {
        if ( dialog != null) {
            dialog.dismiss();
        }
    }
}
