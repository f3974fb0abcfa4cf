/*
 * Builds and shows a BaseDialog with the given title and message and two buttons, one negative and
 * one positive, each with its own click listener.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.view.View;

import com.quameza.clean.memory.security.speed.traffic.dialog.BaseDialog;

public final class DialogFactory {
    public static BaseDialog createDialog(final Context context, final String title, final String message, final int negativeText, final View.OnClickListener onNegativeClick, final int positiveText, final View.OnClickListener onPositiveClick) {
        final BaseDialog baseDialog = new BaseDialog(context);
        // Title and message are set only when the dialog exposes those views; otherwise they are
        // silently dropped.
        if (baseDialog.titleView != null) {
            baseDialog.titleView.setText(title);
        }
        if (baseDialog.messageView != null) {
            baseDialog.messageView.setText(message);
        }
        return baseDialog.setNegativeButton(negativeText, onNegativeClick).setPositiveButton(positiveText, onPositiveClick).show();
    }
}
