/*
 * Stateless helpers shared by the screens; all state lives in SharedPreferences. The app's flags
 * sit in the private CleanAndroid file, app-lock options in the default prefs and the reminder
 * switches in DeviceInfo. formatSize joins the two parts that splitSize computes, and file sizes
 * are summed by walking folders recursively. Intents for the result screen, mail and installs add
 * NEW_TASK when the context is not an activity. Most setters use commit, which writes to disk
 * synchronously on the calling thread.
 */
package com.quameza.clean.memory.security.speed.device;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.activity.BoostShortCutActivity;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.fw.basemodules.utils.AdUtils;
import com.fw.basemodules.utils.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens: size and time texts, the app's stored settings
 * (prefs "CleanAndroid", the default prefs of the app lock and the maker's reminder switches),
 * desktop shortcuts, mail, version and install.
 */
public final class FormatUtils {

    private static final String PREFS = "CleanAndroid";
    private static final String FEEDBACK_ADDRESS = "feedback@appvendor.example";
    /** A new boost runs only when the last one is at least this old. */
    private static final long BOOST_INTERVAL_MS = 2 * 60 * 1000L;
    /**
     * One shared generator for randomBetween; Random may be used from several threads at once.
     */
    private static final Random RANDOM = new Random();

    private FormatUtils() {
    }

    /**
     * Android caches the instance behind a prefs name, so reopening it on each call is cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- sizes and texts ----

    /** The size as one text, e.g. "0B", "512B", "1.5GB". */
    public static String formatSize(long bytes) {
        // For example 1536 bytes gives {"1.5", "KB"} and so "1.5KB".
        String[] parts = splitSize(bytes);
        return parts[0] + parts[1];
    }

    /** The size as {number, unit}, e.g. {"1.5", "GB"}; bytes below 1 KB keep a whole number. */
    public static String[] splitSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // Negative sizes come out as "0B"; sizes under 1024 keep whole bytes with no decimal.
        if (bytes < 1024) {
            return new String[]{String.valueOf(Math.max(bytes, 0)), units[0]};
        }
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example
        // 1610612736 bytes becomes 1572864, then 1536, then 1.5 GB. Beyond TB the number simply
        // grows, so 2048 TB stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Values of 100 or more drop the decimal (512.4 MB gives "512"), smaller ones keep one
        // place. Locale.US keeps a dot as the decimal mark in every system language.
        String number = value >= 100 ? String.format(Locale.US, "%.0f", value)
                : String.format(Locale.US, "%.1f", value);
        return new String[]{number, units[unit]};
    }

    /** Sets full on the view with the first occurrence of part enlarged by relSize and coloured. */
    public static void setHighlightedText(Context context, TextView view, float relSize, String part,
                                          String full, int colorRes) {
        if (context == null || view == null || full == null) {
            return;
        }
        SpannableString text = new SpannableString(full);
        // With a null part, or a part that full does not contain, the text stays plain; only the
        // first match is styled.
        int start = part == null ? -1 : full.indexOf(part);
        if (start >= 0) {
            int end = start + part.length();
            text.setSpan(new RelativeSizeSpan(relSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // colorRes is a colour resource id resolved here, not a colour value.
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }

    public static float celsiusToFahrenheit(int celsius) {
        // For example 40 °C gives 40 × 1.8 + 32 = 104 °F.
        return celsius * 1.8f + 32;
    }

    /** yyyy-MM-dd of a time in milliseconds. */
    public static String formatDate(long millis) {
        // A new SimpleDateFormat is made per call because one instance must not be shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** HH:mm for a time of today, otherwise MM-dd HH:mm. */
    public static String formatTime(long millis) {
        // Whether the time is today is judged in the device's time zone through isSameDay.
        String pattern = isSameDay(millis, System.currentTimeMillis()) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isSameDay(long a, long b) {
        Calendar calA = Calendar.getInstance();
        calA.setTimeInMillis(a);
        Calendar calB = Calendar.getInstance();
        calB.setTimeInMillis(b);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 of the next
        // day count as different days.
        return calA.get(Calendar.YEAR) == calB.get(Calendar.YEAR)
                && calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR);
    }

    /** A label for a relock delay in seconds: -1 until the screen turns off, 0 immediately. */
    public static String formatDelay(Context context, long seconds) {
        // The checks go from negative to zero to seconds. For example 90 s passes 1 to the minutes
        // label, since the division drops the 30 s remainder.
        if (seconds < 0) {
            return context.getString(R.string.relock_delay_screen_off);
        } else if (seconds == 0) {
            return context.getString(R.string.relock_delay_immediately);
        } else if (seconds < 60) {
            return context.getString(R.string.relock_delay_seconds, (int) seconds);
        }
        return context.getString(R.string.relock_delay_minutes, (int) (seconds / 60));
    }

    /** Random megabytes in [from, to), in bytes: a plausible size when none was measured. */
    public static long randomBetween(int from, int to) {
        // The bounds may come in either order. (50, 20) gives low 20 and span 30, so 20–49 MB.
        // Equal bounds give span 1, which is exactly that many MB.
        int low = Math.min(from, to);
        int span = Math.max(Math.abs(to - from), 1);
        // low + nextInt is an int, but it is multiplied by 1024L as a long, so large megabyte
        // counts do not overflow.
        return (low + RANDOM.nextInt(span)) * 1024L * 1024L;
    }

    /** Total size of the given paths relative to the external storage root; null entries are skipped. */
    public static long sizeOfPaths(List<String> relPaths) {
        long total = 0;
        if (relPaths == null) {
            return 0;
        }
        // Every path is resolved against the primary external storage root.
        File root = Environment.getExternalStorageDirectory();
        for (String path : relPaths) {
            if (path != null) {
                total += sizeOf(new File(root, path));
            }
        }
        return total;
    }

    private static long sizeOf(File file) {
        // Folders add up their children recursively. A path that does not exist, or a folder that
        // cannot be listed (listFiles gives null), adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /** Deletes a file or a folder with its contents. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete only removes empty folders. A child that
        // cannot be deleted leaves the parent non-empty, so the parent's delete then returns
        // false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result reports only on this file or folder itself.
        return file.delete();
    }

    // ---- settings ----

    /** 0 is Celsius, 1 is Fahrenheit. */
    public static int getTemperatureUnit(Context context) {
        // 0 is the default, so a fresh install shows Celsius.
        return prefs(context).getInt("temperature_unit", 0);
    }

    public static void setTemperatureUnit(Context context, int unit) {
        prefs(context).edit().putInt("temperature_unit", unit).commit();
    }

    /** The Settings junk-reminder switch. */
    public static boolean isJunkReminderEnabled(Context context) {
        // Both reminder switches read as on until they are set otherwise.
        return context != null && DeviceInfo.getInstance(context).getBoolean("MEM_MESSAGE_ST", true);
    }

    /** The Settings boost-reminder switch also covers the overheat notice. */
    public static boolean isOverheatReminderEnabled(Context context) {
        return DeviceInfo.getInstance(context).getBoolean("PRO_MESSAGE_ST", true);
    }

    /** Background monitoring runs while either reminder is on. */
    public static boolean isMonitorEnabled(Context context) {
        // Monitoring stays on unless both switches are off.
        return isJunkReminderEnabled(context) || isOverheatReminderEnabled(context);
    }

    /** The junk size in bytes that the last scan found and no clean has removed since. */
    public static long getScannedJunkSize(Context context) {
        // A null context reports 0 bytes.
        return context == null ? 0 : prefs(context).getLong("scanned_junk_size", 0);
    }

    public static boolean isNotificationToggleOn(Context context) {
        return prefs(context).getBoolean("notify_toggle", true);
    }

    /** The language picked in the language screen, or null for the system language. */
    public static Locale getLocale(Context context) {
        SharedPreferences p = prefs(context);
        String language = p.getString("language_locale", null);
        // An empty or unset language means following the system. An unset country gives a
        // language-only locale such as new Locale("fr", "").
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        return new Locale(language, p.getString("language_country", ""));
    }

    public static boolean isCleanNeeded(Context context) {
        return prefs(context).getBoolean("is_clean_needed", false);
    }

    public static void setCleanNeeded(Context context, boolean needed) {
        prefs(context).edit().putBoolean("is_clean_needed", needed).commit();
    }

    public static void setCleanComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean("is_clean_complete", complete).commit();
    }

    public static void setScanComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean("is_scan_complete", complete).commit();
    }

    public static long getLastCpuCoolerTime(Context context) {
        return prefs(context).getLong("last_cpu_cooler_time", 0);
    }

    // ---- app lock ----

    /** True once a lock pattern is stored. */
    public static boolean isLockConfigured(Context context) {
        // Only whether a pattern is stored is checked, not what it is.
        return context != null
                && haibison.android.lockpattern.utils.AlpSettings.Security.getPattern(context) != null;
    }

    /** The relock delay in seconds, as the app-lock settings store it (-1: until screen off). */
    public static long getRelockDelay(Context context) {
        // Read from the default prefs, not CleanAndroid; an unset value gives 0, which formatDelay
        // labels as immediately.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("app_lock_delay_time", 0);
    }

    public static boolean isHideLockTrack(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_lock_hide_track", false);
    }

    // ---- boost and ads ----

    public static boolean shouldBoost(Context context) {
        // A boost that never happened reads as time 0, so the first call returns true. A boost 90
        // s ago gives 90000 ≤ 120000, so false.
        return context != null
                && System.currentTimeMillis() - prefs(context).getLong("last_boost_time", 0) > BOOST_INTERVAL_MS;
    }

    public static void setLastBoostTime(Context context, long time) {
        if (context != null) {
            prefs(context).edit().putLong("last_boost_time", time).commit();
        }
    }

    /** A bought premium; nothing can be bought in this build, so it stays unset. */
    public static boolean isPremium(Context context) {
        return context != null && prefs(context).getBoolean("is_premium", false);
    }

    /** The maker library's ad-free state. */
    public static boolean isAdFree(Context context) {
        return context != null && AdUtils.isAdFree(context);
    }

    /** Opens the result screen for a finished job. */
    public static void showResultPage(Context context, long size, String page, boolean directFinish) {
        // The result screen reads these extras under exactly these keys.
        Intent intent = new Intent(context, HorseBtF.class);
        intent.putExtra("TOTAL_BOOSTED_MEMORY", size);
        intent.putExtra("PAGE_FROM", page);
        intent.putExtra("IS_DIRECT_FINISH", directFinish);
        // Starting an activity from a non-activity context, such as a service, requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- shortcuts ----

    /** Puts the one-tap boost shortcut on the desktop once and records that it was made. */
    public static void createShortcut(Context context) {
        addOneTapBoostShortcut(context);
        // The flag is stored even when the pin request threw, since that exception is caught
        // inside addOneTapBoostShortcut.
        prefs(context).edit().putBoolean("is_created_clean_shortcut", true).commit();
    }

    public static void addOneTapBoostShortcut(Context context) {
        Intent target = new Intent(context, BoostShortCutActivity.class);
        target.setAction(Intent.ACTION_MAIN);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed id one_tap_boost makes repeated requests refer to the same shortcut.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "one_tap_boost")
                .setShortLabel(context.getString(R.string.one_tap_boost))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(target)
                .build();
        try {
            // The returned flag (false where the launcher cannot pin) is ignored, and with a null
            // callback no result comes back; exceptions are only printed.
            ShortcutManagerCompat.requestPinShortcut(context, info, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- mail, version, install ----

    public static void sendFeedbackEmail(Context context, String subject) {
        if (context == null) {
            return;
        }
        // SENDTO with a mailto URI limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // On a device without a mail app nothing happens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no mail app
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // If the app's own package cannot be found, this returns "" and getVersionCode returns 0,
        // instead of null or an exception.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N on, file URIs may not be handed to other apps, so the APK goes out
        // through the <package>.fileprovider authority with read permission granted. Older
        // versions use the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---- views ----

    public static void hideKeyboard(Activity activity) {
        // The keyboard is hidden through the focused view's window token, so nothing happens
        // without a focused view.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A short sideways shake, e.g. after a wrong pattern. */
    public static void shake(View view) {
        if (view != null) {
            // Moves translationX back and forth over 500 ms with shrinking swings of 25, 15 and 6
            // px, and ends at 0 so the view returns to its place.
            ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                    .setDuration(500).start();
        }
    }

    /** The launcher icon of an installed package as a bitmap, or null. */
    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            // This is the drawable's own bitmap, so recycling it would also affect the drawable.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Sizes below 1, such as the -1 of a drawable without an intrinsic size, become 1 so
            // createBitmap does not throw.
            int w = Math.max(icon.getIntrinsicWidth(), 1);
            int h = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
