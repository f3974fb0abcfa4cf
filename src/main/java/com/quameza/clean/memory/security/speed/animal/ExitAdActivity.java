/*
 * Posts FinishMainEvent on EventBus and then finishes at once, so the screen that subscribes to
 * that event closes too. This activity never sets a layout.
 */
package com.quameza.clean.memory.security.speed.animal;

import android.app.Activity;
import android.os.Bundle;

import com.quameza.clean.memory.security.speed.model2.FinishMainEvent;

import de.greenrobot.event.EventBus;

/**
 * Opened by Lion's Back key together with the exit interstitial: the app is being left, so it
 * tells the main screen to close and closes itself. It shows nothing of its own.
 */
public class ExitAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().post(new FinishMainEvent());
        finish();
    }
}
