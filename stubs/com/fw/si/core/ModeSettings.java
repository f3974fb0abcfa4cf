// Stand-in for the swipe-launcher library class of the maker com.fw.si.core.ModeSettings (the trigger method, kept in SwipePreferences) (no registry serves it): com.fw.si.core.ModeSettings.
package com.fw.si.core;


import com.fw.si.store.SwipePreferences;

public final class ModeSettings {
    private static ModeSettings instance;

    public static synchronized ModeSettings getInstance() {
        if (instance == null) {
            instance = new ModeSettings();
        }
        return instance;
    }

    public int getMode() {
        return SwipePreferences.getInstance().preferences.getInt("mode", 0);
    }

    public void setMode(int mode) {
        SwipePreferences.getInstance().preferences.edit().putInt("mode", mode).apply();
    }
}
