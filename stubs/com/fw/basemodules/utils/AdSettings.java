// Stand-in for the maker's library class com.fw.basemodules.utils.AdSettings (ads never load in this build).
package com.fw.basemodules.utils;

import android.content.Context;

public final class AdSettings {

    private AdSettings() {
    }

    public static boolean isAdFree(Context context) {
        return AdUtils.isAdFree(context);
    }
}
