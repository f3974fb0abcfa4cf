// Stand-in for the maker's library class com.fw.basemodules.utils.AdUtils (ads never load in this build).
package com.fw.basemodules.utils;

import android.content.Context;

public final class AdUtils {

    private AdUtils() {
    }

    /** No paid ad-free state exists in this build: the answer is always "not paid". */
    public static boolean isAdFree(Context context) {
        return false;
    }
}
