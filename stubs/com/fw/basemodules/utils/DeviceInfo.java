// Stand-in for the maker's library class com.fw.basemodules.utils.DeviceInfo: a settings store
// (SharedPreferences "device_info") with the first-run time, the install source and the install time.
package com.fw.basemodules.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;
    private final SharedPreferences prefs;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        if (!prefs.contains("first_run_time")) {
            prefs.edit().putLong("first_run_time", System.currentTimeMillis()).apply();
        }
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getFirstRunTime() {
        return prefs.getLong("first_run_time", System.currentTimeMillis());
    }

    /** The install source: the referrer the install-referrer receiver kept, else the installer package. */
    public String getSource() {
        String referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("INST_SRC_BP", null);
        if (referrer != null) {
            return referrer;
        }
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public long getInstallTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
