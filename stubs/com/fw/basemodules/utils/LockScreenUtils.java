// Stand-in for the maker's library class com.fw.basemodules.utils.LockScreenUtils: keeps the lock-screen switch
// (the maker's lock screen itself is not part of this build).
package com.fw.basemodules.utils;

import android.content.Context;

public final class LockScreenUtils {
    static final String PREFS = "lock_screen";
    static final String KEY = "lock_screen_enabled";

    private LockScreenUtils() {
    }

    public static boolean isLockScreenEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setLockScreenEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).apply();
    }
}
