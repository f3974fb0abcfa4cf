// Stand-in for the android-lockpattern library (haibison.android.lockpattern, not served by any
// registry): own code with the library's readable names, called members only.
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock-pattern settings, kept in the library's own preferences file.
 */
public final class AlpSettings {

    static final String PREFS_NAME = "haibison.android.lockpattern.settings";

    private AlpSettings() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** How the pattern screen looks and how strict it is. */
    public static final class Display {
        public static final String KEY_STEALTH_MODE = "stealth_mode";
        public static final String KEY_MIN_WIRED_DOTS = "min_wired_dots";
        public static final String KEY_MAX_RETRIES = "max_retries";
        public static final String KEY_CAPTCHA_WIRED_DOTS = "captcha_wired_dots";

        private Display() {
        }

        /** Stealth mode draws no path and no highlighted dots. */
        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean(KEY_STEALTH_MODE, false);
        }

        /** The fewest dots a new pattern may have. */
        public static int getMinWiredDots(Context context) {
            return prefs(context).getInt(KEY_MIN_WIRED_DOTS, 4);
        }

        /** Wrong tries allowed before the screen gives up. */
        public static int getMaxRetries(Context context) {
            return prefs(context).getInt(KEY_MAX_RETRIES, 5);
        }

        /** Dots of a captcha pattern. */
        public static int getCaptchaWiredDots(Context context) {
            return prefs(context).getInt(KEY_CAPTCHA_WIRED_DOTS, 4);
        }
    }

    /** The stored pattern and how it is kept. */
    public static final class Security {
        public static final String KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
        public static final String KEY_PATTERN = "pattern";
        public static final String KEY_ENCRYPTER_CLASS = "encrypter_class";

        private Security() {
        }

        /** Whether a newly drawn pattern is saved here (true) or only handed back to the caller. */
        public static boolean isAutoSavePattern(Context context) {
            // Defaults to true in this stub. The library's own default for auto-saving is false,
            // so there a newly drawn pattern is only handed back to the caller unless the setting
            // is turned on.
            return prefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, true);
        }

        /** The stored pattern (its SHA-1 hex from LockPatternUtils.patternToSha1), or null. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }

        /** Stores the pattern; null removes it. */
        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString(KEY_PATTERN, pattern == null ? null : new String(pattern)).commit();
        }

        /** Class name of an Encrypter that checks patterns instead of the stored hash, or null. */
        public static char[] getEncrypterClass(Context context) {
            String name = prefs(context).getString(KEY_ENCRYPTER_CLASS, null);
            return name == null ? null : name.toCharArray();
        }
    }
}
