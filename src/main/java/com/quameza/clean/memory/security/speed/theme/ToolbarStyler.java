/*
 * Reads the current colour from ThemeStore on every call and paints it onto the status bar,
 * toolbars and themed views, so each paint shows the latest stored value. A screen paints when it
 * builds its content, keeps the time it did so, and can later pass that time to isThemeChanged to
 * decide whether to repaint. Colour changes go through from(context).setThemeColor(...).apply(),
 * which stores the colour and a change time in one commit.
 */
package com.quameza.clean.memory.security.speed.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quameza.clean.memory.security.speed.R;

/**
 * The theme engine: paints the status bar, the toolbar and the themed areas of a screen with the
 * stored theme colour, and tells an activity whether the colour changed after it was drawn.
 */
public final class ToolbarStyler {

    private ToolbarStyler() {
    }

    /** Status bar in a darker shade of the theme colour. */
    public static void applyTheme(Activity activity) {
        // Window.setStatusBarColor exists from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darker(ThemeStore.getThemeColor(activity)));
        }
    }

    /** Called after each setContentView: tints the screen's toolbar. */
    public static void markShown(Activity activity) {
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeStore.getThemeColor(activity));
        }
    }

    /**
     * True when the colour was changed after the content was shown at shownAt. A screen that has
     * shown nothing yet (shownAt <= 0) has nothing to redraw.
     */
    public static boolean isThemeChanged(Activity activity, long shownAt) {
        if (shownAt <= 0) {
            return false;
        }
        // The comparison is strict, so a change stamped in the same millisecond as shownAt does
        // not count. With no stored time, the default 0 never exceeds a positive shownAt.
        return ThemeStore.prefs(activity).getLong(ThemeStore.KEY_CHANGED_AT, 0) > shownAt;
    }

    /** Tints a themed area, e.g. the top of the home screen. */
    public static void apply(View view) {
        if (view != null) {
            view.setBackgroundColor(ThemeStore.getThemeColor(view.getContext()));
        }
    }

    public static void apply(Activity activity, Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeStore.getThemeColor(activity));
        }
    }

    /** Tints the themed area (root_view) of a fragment's view. */
    public static void apply(Fragment fragment) {
        View root = fragment.getView();
        if (root != null) {
            apply(root.findViewById(R.id.root_view));
        }
    }

    public static Builder from(Context context) {
        return new Builder(context);
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Keeps hue, saturation and the original alpha and scales only brightness. For example, V
        // 1.0 becomes 0.8 and V 0.5 becomes 0.4.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static final class Builder {
        private final Context context;
        private int color;

        Builder(Context context) {
            this.context = context;
            // Starts from the stored colour, so apply() without setThemeColor rewrites the same
            // colour but still stamps a new change time, which makes earlier screens report a
            // change.
            this.color = ThemeStore.getThemeColor(context);
        }

        public Builder setThemeColor(int color) {
            this.color = color;
            return this;
        }

        /** Stores the colour; screens shown before now redraw on their next resume. */
        public void apply() {
            // commit() writes synchronously, so a screen resumed right after reads both the new
            // colour and the new time.
            ThemeStore.prefs(context).edit().putInt(ThemeStore.KEY_COLOR, color)
                    .putLong(ThemeStore.KEY_CHANGED_AT, System.currentTimeMillis()).commit();
        }
    }
}
