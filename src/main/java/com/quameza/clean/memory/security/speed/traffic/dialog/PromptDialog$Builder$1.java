package com.quameza.clean.memory.security.speed.traffic.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class PromptDialog$Builder$1
        implements View.OnClickListener {
    final PromptDialog.Builder builder;

    public PromptDialog$Builder$1(PromptDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        // Opens linkUrl in any app that handles ACTION_VIEW. Uri.parse throws on a null linkUrl,
        // and a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(builder.linkUrl);
        intent.setData(content_url);
        builder.context.startActivity(intent);
    }
}
