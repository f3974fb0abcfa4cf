// Stand-in for the maker's lock-screen library class com.fw.ls.timely.util.ScreenUtils (no registry serves it): com.fw.ls.timely.util.ScreenUtils.
package com.fw.ls.timely.util;


import android.content.Context;
import android.content.res.Resources;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The navigation bar height in px, 0 when the system has none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
