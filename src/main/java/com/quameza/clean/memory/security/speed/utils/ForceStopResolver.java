/*
 * Holds a package and class name together with that package's Resources, looked up once in the
 * constructor through the package manager. When the package is not installed, resources is null,
 * and callers must check it before use.
 */
package com.quameza.clean.memory.security.speed.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Finds the resources of the app whose screen is shown (the Settings app), so its own "force stop"
 * text can be looked up; resources stays null when that app cannot be read.
 */
public class ForceStopResolver {
    public final String packageName;
    public final String className;
    public Resources resources;

    public ForceStopResolver(Context context, String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
    }
}
