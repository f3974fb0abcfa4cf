// Stand-in for the swipe-launcher library class of the maker com.fw.si.core.ModeController (the trigger of the swipe launcher, which is not part of this build: only its on/off state is kept) (no registry serves it): com.fw.si.core.ModeController.
package com.fw.si.core;


import android.content.Context;

public final class ModeController {
    private static ModeController instance;
    public boolean enabled;

    public static synchronized ModeController getInstance(Context context) {
        if (instance == null) {
            instance = new ModeController();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
