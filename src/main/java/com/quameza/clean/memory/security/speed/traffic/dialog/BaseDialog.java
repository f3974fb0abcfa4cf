/*
 * Wraps a Dialog built from a base layout: a title, subtitle and message section inflated into a
 * content area, plus a button bar with negative, neutral and positive text buttons separated by
 * dividers. Callers fill the public title and message views, may add views to contentArea, and set
 * buttons through the chaining setters. show then hides each text view and button whose text is
 * empty at that moment, so all text must be set before show. The window is sized to four fifths of
 * the measured width and centred.
 */
package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;

public class BaseDialog {
    public Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    public LinearLayout contentArea;
    private LinearLayout buttonLayout;
    public TextView titleView;
    private TextView subTitleView;
    public TextView messageView;
    private TextView neutralButton;
    private TextView positiveButton;
    private TextView negativeButton;
    private View divider1;
    private View divider2;

    /**
     * Starts as the dialog_min_width dimension and is replaced by the screen width only when the
     * context is an Activity.
     */
    private int width;

    public BaseDialog(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        width = this.context.getResources().getDimensionPixelSize(R.dimen.dialog_min_width);
        if( this.context instanceof Activity) {
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }
        dialog = new Dialog(this.context, R.style.CustomDialogTheme);

        View dView = inflater.inflate(R.layout.dialog_base, null);
        contentArea = (LinearLayout) dView.findViewById(R.id.dialog_base_content_area);

        View contentView = inflater.inflate(R.layout.dialog_base_content, null);
        titleView = (TextView) contentView.findViewById(R.id.dialog_base_title);
        subTitleView = (TextView) contentView.findViewById(R.id.sub_title);
        messageView = (TextView) contentView.findViewById(R.id.message);
        contentArea.addView(contentView);

        buttonLayout = (LinearLayout) dView.findViewById(R.id.dialog_base_button_layout);
        neutralButton = (TextView) dView.findViewById(R.id.btn_neutral);
        positiveButton = (TextView) dView.findViewById(R.id.btn_positive);
        negativeButton = (TextView) dView.findViewById(R.id.btn_negative);
        divider1 = dView.findViewById(R.id.divider_1);
        divider2 = dView.findViewById(R.id.divider_2);

        dialog.setContentView(dView);
    }

    /**
     * With a null listener the call changes nothing, so the button stays blank and show hides it.
     * The listener does not dismiss the dialog by itself.
     */
    public BaseDialog setPositiveButton(int textResId, final View.OnClickListener listener) {
        if ( listener != null) {
            positiveButton.setText(context.getString(textResId));
            positiveButton.setOnClickListener(listener);
        }
        return this;
    }

    public BaseDialog setNegativeButton(int textResId, final View.OnClickListener listener) {
        if ( listener != null) {
            negativeButton.setText(context.getString(textResId));
            negativeButton.setOnClickListener(listener);
        }
        return this;
    }

    public BaseDialog show() {
        if ( titleView != null && TextUtils.isEmpty(titleView.getText()))
            titleView.setVisibility(View.GONE);
        if ( subTitleView != null && TextUtils.isEmpty(subTitleView.getText()))
            subTitleView.setVisibility(View.GONE);
        // Counts visible buttons: each empty button is hidden and decrements the count. divider1
        // goes with the negative button and divider2 with the neutral one, which has no setter
        // here. When all three are empty, the whole bar is hidden.
        int buttonCount = 3;
        if ( negativeButton != null && TextUtils.isEmpty(negativeButton.getText())) {
            negativeButton.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            buttonCount--;
        }
        if ( neutralButton != null && TextUtils.isEmpty(neutralButton.getText())) {
            neutralButton.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            buttonCount--;
        }
        if ( positiveButton != null && TextUtils.isEmpty(positiveButton.getText())) {
            positiveButton.setVisibility(View.GONE);
            buttonCount--;
        }
        if ( buttonCount == 0 && buttonLayout != null)
            buttonLayout.setVisibility(View.GONE);

        dialog.show();
        Window window = dialog.getWindow();
        // On a 1080 px wide Activity the dialog becomes 864 px wide: 1080 * 4 = 4320, divided by
        // 5. The multiplication comes first, so integer division loses less.
        window.setLayout(width  * 4/5, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        return this;
    }

    public void dismiss() {
        if ( dialog != null) {
            dialog.dismiss();
        }
    }
}
