package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.view.View;

public final class PromptDialog$Builder$3 implements View.OnClickListener {
    final PromptDialog.Builder builder;
    final PromptDialog dialog;

    public PromptDialog$Builder$3(PromptDialog.Builder builder, PromptDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick( View v) {
        // -2 is DialogInterface.BUTTON_NEGATIVE. negativeListener must be set before this click.
        builder.negativeListener.onClick(dialog, -2);
    }
}
