/*
 * Measures storage volumes through StatFs and collects the roots of removable volumes. Those roots
 * come from two sources: the SECONDARY_STORAGE environment variable and every external files
 * folder after the first. Each source is reduced to a volume root before it is added.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sizes of storage volumes: the main one and removable cards.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** Total and used bytes of one volume. */
    public static final class StorageStats {
        public long total;
        public long used;
    }

    /** The sizes of the volume holding path, or null when it cannot be read. */
    public static StorageStats getStorageStats(String path) {
        try {
            StatFs statFs = new StatFs(path);
            StorageStats stats = new StorageStats();
            // Both factors are long, so large volumes don't overflow int; 1,000,000 blocks of 4096
            // bytes give 4,096,000,000.
            stats.total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            // Available blocks exclude those reserved for the system, so reserved space is counted
            // as used.
            stats.used = stats.total - statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            return stats;
        } catch (Exception e) {
            // StatFs throws for a path it cannot stat, such as one that does not exist, and the
            // caller gets null rather than zero sizes.
            return null;
        }
    }

    public static boolean hasSecondaryStorage() {
        return !TextUtils.isEmpty(System.getenv("SECONDARY_STORAGE"));
    }

    /**
     * The roots of the removable volumes: those the system names in SECONDARY_STORAGE and the
     * volumes of the app's further external files folders.
     */
    public static Set<String> getSecondaryStoragePaths(Context context) {
        // A LinkedHashSet keeps the order roots were found and drops a root reported by both
        // sources.
        Set<String> paths = new LinkedHashSet<String>();
        String env = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(env)) {
            // The variable may hold several roots joined by the path separator, which is ':' on
            // Android; unreadable or empty entries are skipped.
            for (String path : env.split(File.pathSeparator)) {
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    paths.add(path);
                }
            }
        }
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary external storage and is skipped; entries for unavailable volumes
        // can be null.
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int cut = path.indexOf("/Android/");
                // /storage/sdcard1/Android/data/pkg/files becomes /storage/sdcard1; a path without
                // "/Android/" after its first character is kept whole.
                paths.add(cut > 0 ? path.substring(0, cut) : path);
            }
        }
        return paths;
    }
}
