/*
 * Runs on its own thread and, when remote switch 21 is on, opens the reminder dialog for one
 * package. It searches the top level of the external Download folder for a file whose archive
 * package name matches. It then reads the installed app's label and source APK size from the
 * package manager. The dialog intent carries the label, the package and a formatted size. That
 * size is the downloaded APK's, with its path, when a file was found, and the installed APK's
 * otherwise.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quameza.clean.memory.security.speed.device.FormatUtils;

import java.io.File;

public final class ApkRemindThread extends Thread {
  final Context context;
  final String packageName;

  public ApkRemindThread(Context context, String packageName) {
    super();
    this.context = context;
    this.packageName = packageName;
  }

  public final void run() {
    if (CacheSwitches.isSwitchOn(context, 21)) {
      String appName;
      PackageManager packagemanager = context.getPackageManager();
      // listFiles returns null when the folder is missing or unreadable, which the check below
      // covers; subfolders are never searched.
      File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
      File file = null;
      long installedSize;
      Intent intent;
      // Look for a downloaded APK of this package
      if (files != null && files.length > 0) {
        for (File download : files) {
          if (download.isFile()) {
            // Files that are not valid archives give null info and are skipped; the first matching
            // file wins.
            PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(download
                    .getAbsolutePath(), 0);
            if (packageinfo != null && packageinfo.packageName.equals(packageName)) {
              file = download;
              break;
            }
          }
        }
      }
      // Stays 0 when the package is not installed, so the dialog then shows the formatted size of
      // zero bytes.
      installedSize = 0L;
      try {
        ApplicationInfo applicationinfo = packagemanager.getApplicationInfo(packageName, 0);
        if (applicationinfo != null) {
          appName = applicationinfo.loadLabel(packagemanager).toString();
          installedSize = new File(applicationinfo.publicSourceDir).length();
        } else {
          appName = null;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        // A missing package leaves app_name null in the extras.
        appName = null;
      }
      intent = new Intent(context, AppCacheRemindDialog.class);
      // Required because the activity is started from a plain Context rather than an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("view_id", 21);
      intent.putExtra("app_name", appName);
      intent.putExtra("pkg", packageName);
      if (file != null) {
        intent.putExtra("apk_size", FormatUtils.formatSize(file.length()));
        intent.putExtra("apk_path", file.getAbsolutePath());
      } else {
        intent.putExtra("apk_size", FormatUtils.formatSize(installedSize));
      }
      context.startActivity(intent);
    }
  }
}
