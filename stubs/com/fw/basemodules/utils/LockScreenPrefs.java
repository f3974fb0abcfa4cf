// Stand-in for the maker's library class com.fw.basemodules.utils.LockScreenPrefs: writes the same
// lock-screen switch that LockScreenUtils reads.
package com.fw.basemodules.utils;

import android.content.Context;

public final class LockScreenPrefs {

    private LockScreenPrefs() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        LockScreenUtils.setLockScreenEnabled(context, enabled);
    }
}
