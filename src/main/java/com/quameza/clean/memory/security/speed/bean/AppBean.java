/*
 * Plain data holder with public fields and no logic. The raw size and time sit next to their
 * display texts, so whoever sets one must also set the other to keep them in step.
 */
package com.quameza.clean.memory.security.speed.bean;

/**
 * One installed or archived app: the values PackageHelper reads from the package manager or an
 * APK file, and the selection entries of the app manager.
 */
public class AppBean {
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String apkPath;
    /**
     * 0 = this app, 1 = user app, 2 = system app.
     */
    public int appType;
    /**
     * APK size in bytes, and the same size formatted for display (e.g. "12.3 MB").
     */
    public long size;
    public String sizeText;
    /**
     * APK last-modified time in milliseconds, and the same time formatted for display.
     */
    public long lastModified;
    public String lastModifiedText;
}
