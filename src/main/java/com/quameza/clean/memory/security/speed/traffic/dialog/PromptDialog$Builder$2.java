package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.view.View;

public final class PromptDialog$Builder$2
        implements View.OnClickListener {
    final PromptDialog.Builder builder;
    final PromptDialog dialog;

    public PromptDialog$Builder$2(PromptDialog.Builder builder, PromptDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // -1 is DialogInterface.BUTTON_POSITIVE. positiveListener must be set before this click.
        builder.positiveListener.onClick(dialog, -1);
    }
}
