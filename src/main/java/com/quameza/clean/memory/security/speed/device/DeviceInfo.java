/*
 * Gathers device facts for display: RAM and storage totals as a CacheGroup of labelled items,
 * screen resolution, camera resolutions in megapixels, CPU details and battery charge. Each method
 * is a static, independent read of system APIs or of /proc and /sys files. The only shared state
 * is the default SharedPreferences, where getCpuInfo caches the CPU frequency range once it is
 * found. readFileContent returns "0" on a read failure, and getCpuInfo relies on that to spot
 * unreadable frequency files.
 */
package com.quameza.clean.memory.security.speed.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.bean.CacheGroup;
import com.quameza.clean.memory.security.speed.bean.CacheGroup.CacheItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class DeviceInfo {
    /**
     * Builds one group whose items are, in order: RAM, the external storage directory when its
     * stats can be read, and at most one secondary storage. Each item's path field holds a
     * two-line localized total/free text.
     */
    public static CacheGroup getStorageInfo(final Context context) {
        final Resources resources = context.getResources();
        CacheGroup cacheGroup = new CacheGroup();
        cacheGroup.summary = "STORAGE";
        cacheGroup.title = resources.getString(R.string.storage);
        final String totalLabel = resources.getString(R.string.total) + ": ";
        final String freeLabel = resources.getString(R.string.free) + ": ";
        final long totalMemory = MemoryManager.getTotalMemory();
        final long availableMemory = MemoryManager.getAvailableMemory(context);
        final CacheItem cacheItem = new CacheItem();
        cacheItem.name = "RAM";
        cacheItem.path = totalLabel + FormatUtils.formatSize(totalMemory) + "\n" + freeLabel + FormatUtils.formatSize(availableMemory);
        cacheGroup.items.add(cacheItem);
        final StorageUtils.StorageStats storageStats = StorageUtils.getStorageStats(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (storageStats != null) {
            final long total = storageStats.total;
            // Free space is derived as total minus used, so 64 total with 40 used shows 24 free.
            final long free = storageStats.total - storageStats.used;
            final CacheItem cacheItem2 = new CacheItem();
            cacheItem2.name = resources.getString(R.string.internal_storage);
            cacheItem2.path = totalLabel + FormatUtils.formatSize(total) + "\n" + freeLabel + FormatUtils.formatSize(free);
            cacheGroup.items.add(cacheItem2);
        }
        if (StorageUtils.hasSecondaryStorage()) {
            final Set<String> secondaryStoragePaths = StorageUtils.getSecondaryStoragePaths(context);
            if (secondaryStoragePaths.size() > 0) {
                // only the first readable secondary path is reported
                for (final String s : secondaryStoragePaths) {
                    // Empty paths and paths whose stats come back null are skipped. The first path
                    // that yields stats becomes the SD card item, and the loop stops there.
                    if (!TextUtils.isEmpty(s)) {
                        final StorageUtils.StorageStats storageStats2 = StorageUtils.getStorageStats(s);
                        if (storageStats2 == null) {
                            continue;
                        }
                        final long total2 = storageStats2.total;
                        final long free2 = storageStats2.total - storageStats2.used;
                        final CacheItem cacheItem3 = new CacheItem();
                        cacheItem3.name = resources.getString(R.string.sd_card);
                        cacheItem3.path = totalLabel + FormatUtils.formatSize(total2) + "\n" + freeLabel + FormatUtils.formatSize(free2);
                        cacheGroup.items.add(cacheItem3);
                        break;
                    }
                }
            }
        }
        return cacheGroup;
    }

    /**
     * On API 17 and above with an Activity, getRealSize gives the full display size including
     * system decorations. Other contexts and older versions fall back to the resource display
     * metrics, which may exclude those decorations.
     */
    public static String getScreenResolution(final Context context) {
        String s;
        if (context == null || !(context instanceof Activity) || Build.VERSION.SDK_INT < 17) {
            s = getDisplayResolution(context);
        } else {
            final Point point = new Point();
            try {
                ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(point);
                s = point.x + "x" + point.y;
                return s;
            }
            catch (NoSuchMethodError noSuchMethodError) {
                return getDisplayResolution(context);
            }
        }
        return s;
    }

    private static String getDisplayResolution(final Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * Returns megapixels for cameras 0 and 1 in slots 0 and 1. A slot stays 0 when that camera
     * reports no picture sizes or when an exception, such as no camera with that index, stops the
     * scan. A failure opening camera 0 leaves both slots at 0.
     */
    public static int[] getCameraMegapixels() {
        final int[] array = new int[2];
        try {
            final Camera camera = Camera.open(0);
            final List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
            final ArrayList<Integer> widths = new ArrayList<Integer>();
            final ArrayList<Integer> heights = new ArrayList<Integer>();
            for (int i = 0; i < supportedPictureSizes.size(); ++i) {
                final Camera.Size size = supportedPictureSizes.get(i);
                widths.add(size.width);
                heights.add(size.height);
            }
            if (widths.size() != 0 && heights.size() != 0) {
                // The largest width and the largest height are taken independently, multiplied,
                // integer-divided by 1,024,000, and then 1 is added. For example, 4000 x 3000
                // gives 12,000,000 / 1,024,000 = 11, so the result is 12.
                array[0] = Collections.max(widths) * Collections.max(heights) / 1024000 + 1;
            }
            camera.release();
            // Clearing the lists lets camera 1's sizes be collected without camera 0's maxima
            // carrying over.
            widths.clear();
            heights.clear();
            final Camera secondCamera = Camera.open(1);
            final List<Camera.Size> supportedPictureSizes2 = secondCamera.getParameters().getSupportedPictureSizes();
            for (int j = 0; j < supportedPictureSizes2.size(); ++j) {
                final Camera.Size size2 = supportedPictureSizes2.get(j);
                widths.add(size2.width);
                heights.add(size2.height);
            }
            if (widths.size() != 0 && heights.size() != 0) {
                array[1] = Collections.max(widths) * Collections.max(heights) / 1024000 + 1;
            }
            secondCamera.release();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return array;
    }

    /**
     * Returns the cpuinfo fields plus min_freq and max_freq strings such as "300MHZ", or null when
     * a needed number can't be parsed.
     */
    public static Map<String, String> getCpuInfo(final Context context) {
        HashMap<String, String> hashMap = null;
        try {
            hashMap = new HashMap<String, String>();
            try {
                final Scanner scanner = new Scanner(new File("/proc/cpuinfo"));
                // Each "key: value" line is trimmed into the map. Later lines overwrite earlier
                // ones with the same key, so per-core keys such as processor end up holding the
                // last core's values. A missing or unreadable file leaves the map without cpuinfo
                // keys.
                while (scanner.hasNextLine()) {
                    final String[] split = scanner.nextLine().split(": ");
                    if (split.length > 1) {
                        hashMap.put(split[0].trim(), split[1].trim());
                    }
                }
                scanner.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String minFreq = defaultSharedPreferences.getString("CPU_MIN_FREQ", "0MHZ");
            String maxFreq = defaultSharedPreferences.getString("CPU_MAX_FREQ", "0MHZ");
            // Frequencies are read from sysfs only when no non-zero value is cached. Once a read
            // succeeds, later calls return the cached strings without touching sysfs.
            if (TextUtils.isEmpty(minFreq) || "0MHZ".equals(minFreq)) {
                // The last processor number is the highest core index. Without a processor key,
                // Integer.valueOf throws NumberFormatException and the method returns null.
                int cpu = Integer.valueOf(hashMap.get("processor"));
                String minContent = "0";
                // Cores are tried from the highest index down until one reports a non-zero
                // minimum; an unreadable file reads as "0". If every core gives "0", the loop ends
                // after core 0 with 0MHZ values and nothing is cached.
                while (cpu >= 0 && "0".equals(minContent)) {
                    final String minPath = String.format(Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_min_freq", cpu);
                    final String maxPath = String.format(Locale.US, "/sys/devices/system/cpu/cpu%s/cpufreq/cpuinfo_max_freq", cpu);
                    minContent = readFileContent(minPath);
                    final String maxContent = readFileContent(maxPath);
                    // sysfs reports kHz, so dividing by 1000 gives MHz: 1804800 becomes "1804MHZ".
                    minFreq = Long.valueOf(minContent) / 1000L + "MHZ";
                    maxFreq = Long.valueOf(maxContent) / 1000L + "MHZ";
                    --cpu;
                    if (!"0".equals(minContent)) {
                        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                        edit.putString("CPU_MIN_FREQ", minFreq);
                        edit.putString("CPU_MAX_FREQ", maxFreq);
                        edit.apply();
                        break;
                    }
                }
            }
            hashMap.put("min_freq", minFreq);
            hashMap.put("max_freq", maxFreq);
            return hashMap;
        }
        catch (NumberFormatException ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * Concatenates all lines with no separator. Any IOException, including a missing file, yields
     * "0" rather than null.
     */
    public static String readFileContent(final String pathname) {
        final StringBuffer sb = new StringBuffer();
        final File file = new File(pathname);
        String string;
        try {
            final BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            bufferedReader.close();
            string = sb.toString();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return "0";
        }
        return string;
    }

    /**
     * Reads the sticky battery broadcast: registering a null receiver returns the last
     * ACTION_BATTERY_CHANGED intent without registering anything. Level over scale gives the
     * percentage, so level 3 with scale 5 gives 60.0. The method returns 50.0 when the intent or
     * either extra is missing.
     */
    public static float getBatteryLevel(final Context context) {
        float percent = 50.0f;
        Intent batteryIntent;
        try {
            batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            batteryIntent = null;
        }
        if (batteryIntent != null) {
            final int level = batteryIntent.getIntExtra("level", -1);
            final int scale = batteryIntent.getIntExtra("scale", -1);
            if (level != -1 && scale != -1) {
                percent = level / (float)scale * 100.0f;
            }
        }
        return percent;
    }
}
