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
      Context context1 = context;
      String s = packageName;
      PackageManager packagemanager = context1.getPackageManager();
      File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
      File file = null;
      long l;
      Intent intent;
      // Look for a downloaded APK of this package
      if (files != null && files.length > 0) {
        for (File file3 : files) {
          if (file3.isFile()) {
            PackageInfo packageinfo = packagemanager.getPackageArchiveInfo(file3
                    .getAbsolutePath(), 0);
            if (packageinfo != null && packageinfo.packageName.equals(s)) {
              file = file3;
              break;
            }
          }
        }
      }
      l = 0L;
      try {
        PackageManager packagemanager1 = context1.getPackageManager();
        String s1 = packageName;
        ApplicationInfo applicationinfo = packagemanager1.getApplicationInfo(s1, 0);
        if (applicationinfo != null) {
          s = applicationinfo.loadLabel(packagemanager1).toString();
          File file2 = new File(applicationinfo.publicSourceDir);
          l = file2.length();
        } else {
          s = null;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        s = null;
      }
      intent = new Intent(context1, AppCacheRemindDialog.class);
      intent.setFlags(0x10000000);
      intent.putExtra("view_id", 21);
      intent.putExtra("app_name", s);
      intent.putExtra("pkg", packageName);
      if (file != null) {
        intent.putExtra("apk_size", FormatUtils.formatSize(file.length()));
        intent.putExtra("apk_path", file.getAbsolutePath());
      } else {
        intent.putExtra("apk_size", FormatUtils.formatSize(l));
      }
      context1.startActivity(intent);
    }
  }
}
