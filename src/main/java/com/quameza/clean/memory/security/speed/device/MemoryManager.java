/*
 * Finds running third-party packages, measures their memory and asks the system to kill their
 * background processes. getRunningAppsMemory and getRunningAppPackages use the same selection
 * rule. They use running app processes when more than five are reported and running services
 * otherwise. They drop this app's own package, whitelisted packages from WhiteListLoader, and
 * system apps (in one path only when asked). getTotalAppMemory sums the per-package PSS map, and
 * getRemovableApps orders the package set with user apps first. Memory figures come from
 * /proc/meminfo and ActivityManager.
 */
package com.quameza.clean.memory.security.speed.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class MemoryManager {
    /**
     * Returns PSS in bytes per package name, so the keys can be killed by package. Counts
     * running apps that are not system, not whitelisted and not this app; returns an empty map for
     * a null context.
     */
    public static HashMap<String, Long> getRunningAppsMemory(final Context context, final MemoryCallback memoryCallback) {
        final HashMap<String, Long> hashMap = new HashMap<String, Long>();
        if (context != null) {
            final HashSet<String> whiteList = WhiteListLoader.loadWhiteList(context);
            final ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService("activity");
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            final PackageManager packageManager = context.getPackageManager();
            // newer systems report only a few processes; fall back to running services then
            if (runningAppProcesses != null && runningAppProcesses.size() > 5) {
                for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    final String[] pkgList = runningAppProcessInfo.pkgList;
                    // Processes whose importance value is below the foreground level are skipped;
                    // foreground and every less important process are measured.
                    if (runningAppProcessInfo.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }
                    for (int i = 0; i < pkgList.length; ++i) {
                        // Packages the PackageManager no longer knows raise NameNotFoundException
                        // and are silently skipped.
                        if (!pkgList[i].equals(context.getPackageName()) && !whiteList.contains(pkgList[i])) {
                            try {
                                // System apps are skipped.
                                if ((packageManager.getPackageInfo(pkgList[i], 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                // getTotalPss is in kB, so map entries and callbacks are in bytes:
                                // 20480 kB becomes 20,971,520 bytes. Processes with zero PSS get
                                // no entry and no callback.
                                final int totalPss = activityManager.getProcessMemoryInfo(new int[] { runningAppProcessInfo.pid })[0].getTotalPss();
                                if (totalPss == 0) {
                                    continue;
                                }
                                // The callback fires once for each amount added to the map, so the
                                // callback total matches the sum getTotalAppMemory computes from
                                // the same call.
                                if (memoryCallback != null) {
                                    memoryCallback.onMemoryFreed(totalPss * 1024L);
                                }
                                // A process shared by several packages is counted once per
                                // package; the processes of one package (e.g. "pkg" and
                                // "pkg:remote") are summed into its entry.
                                if (hashMap.containsKey(pkgList[i])) {
                                    final long longValue = hashMap.get(pkgList[i]);
                                    hashMap.put(pkgList[i], longValue + totalPss * 1024L);
                                    continue;
                                }
                                hashMap.put(pkgList[i], new Long(totalPss * 1024L));
                            }
                            catch (PackageManager.NameNotFoundException ex) {}
                        }
                    }
                }
            }
            else {
                // This branch keys entries by package name, so a package with several service
                // processes adds each process's PSS once, however many services it runs.
                final List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                final HashSet<Integer> countedPids = new HashSet<Integer>();
                if (runningServices != null && runningServices.size() > 0) {
                    for (final ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                        final String packageName = runningServiceInfo.service.getPackageName();
                        if (!packageName.equals(context.getPackageName()) && !whiteList.contains(packageName)) {
                            try {
                                if ((packageManager.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                if (!countedPids.add(runningServiceInfo.pid)) {
                                    continue;
                                }
                                final int totalPss2 = activityManager.getProcessMemoryInfo(new int[] { runningServiceInfo.pid })[0].getTotalPss();
                                if (totalPss2 == 0) {
                                    continue;
                                }
                                if (memoryCallback != null) {
                                    memoryCallback.onMemoryFreed(totalPss2 * 1024L);
                                }
                                if (hashMap.containsKey(packageName)) {
                                    final long longValue2 = hashMap.get(packageName);
                                    hashMap.put(packageName, longValue2 + totalPss2 * 1024L);
                                    continue;
                                }
                                hashMap.put(packageName, new Long(totalPss2 * 1024L));
                            }
                            catch (PackageManager.NameNotFoundException ex2) {}
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Returns the package set under the same selection rule as getRunningAppsMemory, without
     * measuring memory. excludeSystemApps applies only in the process branch; the service branch
     * always drops system apps. A null context gives an empty whitelist, because the loader
     * catches the failure, and an empty result.
     */
    public static HashSet<String> getRunningAppPackages(final Context context, final boolean excludeSystemApps) {
        final HashSet<String> whiteList = WhiteListLoader.loadWhiteList(context);
        final HashSet<String> set = new HashSet<String>();
        if (context != null) {
            final ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService("activity");
            final PackageManager packageManager = context.getPackageManager();
            final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            // The branch order is the reverse of getRunningAppsMemory: five or fewer processes, or
            // none reported, means the service list is used.
            if (runningAppProcesses == null || runningAppProcesses.size() <= 5) {
                final List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (runningServices != null && runningServices.size() > 0) {
                    for (final ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                        final String packageName = runningServiceInfo.service.getPackageName();
                        if (!packageName.equals(context.getPackageName()) && !whiteList.contains(packageName)) {
                            try {
                                if ((packageManager.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                set.add(packageName);
                            }
                            catch (PackageManager.NameNotFoundException ex) {}
                        }
                    }
                }
            }
            else {
                for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    final String[] pkgList = runningAppProcessInfo.pkgList;
                    if (runningAppProcessInfo.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        continue;
                    }
                    for (int i = 0; i < pkgList.length; ++i) {
                        if (!pkgList[i].equals(context.getPackageName()) && !whiteList.contains(pkgList[i])) {
                            try {
                                final PackageInfo packageInfo = packageManager.getPackageInfo(pkgList[i], 0);
                                if (excludeSystemApps && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    continue;
                                }
                                set.add(pkgList[i]);
                            }
                            catch (PackageManager.NameNotFoundException ex2) {}
                        }
                    }
                }
            }
        }
        return set;
    }

    /**
     * Returns running packages, minus a fixed set of package names that includes this app's own,
     * as a list with non-system apps first and system apps last.
     */
    public static List<String> getRemovableApps(final Context context, final boolean excludeSystemApps) {
        final HashSet<String> set = new HashSet<String>();
        set.add("com.clean.security.memory.booster.battery");
        set.add("com.clean.booster.security.battery.memory");
        set.add("com.clean.battery.speed.booster.security.memory");
        set.add("com.quameza.clean.memory.security.speed");
        set.add("com.clean.phone.memory.booster.battery.security");
        set.add("com.clean.phone.boost.android.battery.security");
        final PackageManager packageManager = context.getPackageManager();
        final HashSet<String> runningAppPackages = getRunningAppPackages(context, excludeSystemApps);
        final ArrayList<String> list = new ArrayList<String>(runningAppPackages.size());
        // user apps go to the front, system apps to the end
        for (final String s : runningAppPackages) {
            if (set.contains(s)) {
                continue;
            }
            try {
                if ((packageManager.getApplicationInfo(s, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    list.add(s);
                    continue;
                }
                // Inserting at index 0 reverses the iteration order of user apps, and HashSet
                // iteration order is unspecified, so the order within each half is arbitrary.
                // Packages that can't be resolved are dropped.
                list.add(0, s);
            }
            catch (PackageManager.NameNotFoundException ex) {}
        }
        return list;
    }

    /**
     * Sum in bytes of every entry from getRunningAppsMemory; 0 when nothing is counted or the
     * context is null.
     */
    public static long getTotalAppMemory(final Context context, final MemoryCallback memoryCallback) {
        long total = 0L;
        final Iterator<Long> iterator = getRunningAppsMemory(context, memoryCallback).values().iterator();
        while (iterator.hasNext()) {
            total += iterator.next();
        }
        return total;
    }

    /**
     * Used share of RAM as a truncated percentage: 4 GiB total with 1 GiB available gives 75.
     * Returns 0 when /proc/meminfo yields no total.
     */
    public static int getMemoryUsagePercent(final Context context) {
        final long totalMemory = getTotalMemory();
        return (totalMemory == 0L) ? 0 : Float.valueOf((totalMemory - getAvailableMemory(context)) * 100.0f / totalMemory).intValue();
    }

    /**
     * Reads only the first line of /proc/meminfo, strips every non-digit from the part starting at
     * MemTotal:, and converts kB to bytes. For example, "MemTotal: 3882012 kB" gives
     * 3,975,180,288. An IOException returns 0.
     */
    public static long getTotalMemory() {
        long total;
        try {
            final FileReader fileReader = new FileReader("/proc/meminfo");
            final BufferedReader bufferedReader = new BufferedReader(fileReader, 2048);
            final String readLine = bufferedReader.readLine();
            final String digits = readLine.substring(readLine.indexOf("MemTotal:")).replaceAll("\\D+", "");
            bufferedReader.close();
            total = Long.parseLong(digits) * 1024L;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return 0L;
        }
        return total;
    }

    /**
     * Returns the ActivityManager's availMem in bytes, or 0 for a null context or when the service
     * is unavailable.
     */
    public static long getAvailableMemory(final Context context) {
        if (context == null) {
            return 0L;
        }
        final ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService("activity");
        if (activityManager != null) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        }
        return 0L;
    }

    /**
     * Each package is killed separately, so a failure such as a missing permission is logged and
     * the loop moves on to the next package.
     */
    public static void killProcesses(final Context context, final Set<String> set) {
        final ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService("activity");
        for (final String s : set) {
            try {
                activityManager.killBackgroundProcesses(s);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Kills the package of every running non-foreground service except this app's own and
     * whitelisted ones. A package with several such services is asked once per service. Any
     * exception ends the whole pass silently.
     */
    public static void killBackgroundServices(final Context context) {
        if (context == null) {
            return;
        }
        try {
            final HashSet<String> whiteList = WhiteListLoader.loadWhiteList(context);
            final ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService("activity");
            final List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices == null || runningServices.size() <= 0) {
                return;
            }
            for (final ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                final String packageName = runningServiceInfo.service.getPackageName();
                if (!runningServiceInfo.foreground && !packageName.equals(context.getPackageName())) {
                    if (whiteList.contains(packageName)) {
                        continue;
                    }
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }
        catch (Exception ex) {}
    }

    public interface MemoryCallback
    {
        /**
         * Receives each measured process's PSS in bytes as it is counted.
         */
        void onMemoryFreed(final long bytes);
    }
}
