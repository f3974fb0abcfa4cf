/*
 * Keeps the theme colour and the time it last changed in the private "CleanAndroid" shared
 * preferences. ToolbarStyler reads the colour through getThemeColor. Its Builder writes both keys
 * together, and isThemeChanged compares the stored time with the time a screen was drawn.
 */
package com.quameza.clean.memory.security.speed.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.quameza.clean.memory.security.speed.R;

/**
 * Where the theme colour lives: an ARGB value plus the time it was last changed.
 */
public final class ThemeStore {

    static final String PREFS = "CleanAndroid";
    static final String KEY_COLOR = "theme_color";
    /**
     * Holds System.currentTimeMillis() of the last Builder.apply(); readers treat a missing value
     * as 0.
     */
    static final String KEY_CHANGED_AT = "theme_changed_time";

    private ThemeStore() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored theme colour; space gray until one is picked. */
    public static int getThemeColor(Context context) {
        return prefs(context).getInt(KEY_COLOR, ContextCompat.getColor(context, R.color.space_gray));
    }
}
