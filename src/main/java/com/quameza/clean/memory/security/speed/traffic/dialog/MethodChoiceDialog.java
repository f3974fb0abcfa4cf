/*
 * Presents a choice between two modes and checks the radio button that matches the mode stored in
 * ModeSettings. Choosing either radio button or its surrounding row stores mode 0 or 1, switches
 * the ModeController off or on, and dismisses the dialog. The dialog field is public and this
 * class never shows it, so the caller does.
 */
package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.quameza.clean.memory.security.speed.R;
import com.fw.si.core.ModeController;
import com.fw.si.core.ModeSettings;

public class MethodChoiceDialog {
    public Dialog dialog;
    public Activity activity;
    private LayoutInflater inflater;
    public int width;

    private View method1Layout;
    private View method2Layout;
    private RadioButton radio1;
    private RadioButton radio2;

    public MethodChoiceDialog(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm); //这里可以取得屏幕的宽度
        // Screen width minus one margin_16 on each side: with a 1080 px screen and a 48 px margin
        // the result is 984.
        width = dm.widthPixels - 2 * this.activity.getResources().getDimensionPixelSize(R.dimen.margin_16);
        dialog = new Dialog(this.activity, R.style.CustomDialogTheme);

        View dView = inflater.inflate(R.layout.si_st_dl, null);

        method1Layout = dView.findViewById(R.id.method_layout_1);
        method2Layout = dView.findViewById(R.id.method_layout_2);
        radio1 = (RadioButton) dView.findViewById(R.id.radio1);
        radio2 = (RadioButton) dView.findViewById(R.id.radio2);

        // Mode 1 checks the second option; any other stored value checks the first.
        if ( ModeSettings.getInstance().getMode() == 1) {
            radio1.setChecked(false);
            radio2.setChecked(true);
        } else {
            radio1.setChecked(true);
            radio2.setChecked(false);
        }

        // The first radio and method1Layout run the same steps, as do the second radio and
        // method2Layout, so a change to one handler must also be made in its twin.
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeSettings.getInstance().setMode(0);
                ModeController.getInstance(MethodChoiceDialog.this.activity).disable();
                dismiss();
            }
        });

        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeSettings.getInstance().setMode(1);
                // enable is called only when the controller is not already enabled, whereas
                // disable for mode 0 is called without a check.
                if ( !ModeController.getInstance(MethodChoiceDialog.this.activity).enabled)
                    ModeController.getInstance(MethodChoiceDialog.this.activity).enable();
                dismiss();
            }
        });

        method1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeSettings.getInstance().setMode(0);
                ModeController.getInstance(MethodChoiceDialog.this.activity).disable();
                dismiss();
            }
        });

        method2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeSettings.getInstance().setMode(1);
                if ( !ModeController.getInstance(MethodChoiceDialog.this.activity).enabled)
                    ModeController.getInstance(MethodChoiceDialog.this.activity).enable();
                dismiss();
            }
        });

        dialog.setContentView(dView);
    }

    /**
     * Guards against a null dialog; outside code can still close it through the public dialog
     * field.
     */
    private void dismiss() {
        if ( dialog != null) {
            dialog.dismiss();
        }
    }
}
