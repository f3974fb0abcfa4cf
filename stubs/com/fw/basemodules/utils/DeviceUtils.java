// Stand-in for the maker's library class com.fw.basemodules.utils.DeviceUtils: small device/app helpers
// written from what the app calls.
package com.fw.basemodules.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeviceUtils {

    public interface Callback {
        void onLoaded();
    }

    private DeviceUtils() {
    }

    /** Whether this app's process is the foreground process. */
    public static boolean isInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    /** Package names of the installed apps that have a launcher entry or are not system apps. */
    public static Set<String> getInstalledPackages(Context context) {
        Set<String> names = new HashSet<String>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /** The client's package list as the maker's server reads it: the user-installed packages. */
    public static Set<String> getClientInfo(Context context) {
        Set<String> names = new HashSet<String>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (info.applicationInfo == null
                        || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    names.add(info.packageName);
                }
            }
        }
        return names;
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /** Loads the device facts the online log needs (all read on demand here), then calls back. */
    public static void load(Context context, Callback callback) {
        if (callback != null) {
            callback.onLoaded();
        }
    }
}
