package com.quameza.clean.memory.security.speed.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quameza.clean.memory.security.speed.ptoes.AppLockService;

public class TiBCR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent delivered here starts AppLockService. The action is not checked.
        AppLockService.ensureRunning(context);
    }
}
