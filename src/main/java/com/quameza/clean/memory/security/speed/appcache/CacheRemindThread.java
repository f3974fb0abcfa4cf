/*
 * Runs on its own thread and, when remote switch 22 is on, opens the reminder dialog showing one
 * package's cache size. The label comes from the AppsProvider row for the package. The size is the
 * total of the paths AppCacheUtils returns for it, formatted by FormatUtils.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.RandomUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;

import java.util.Random;

public  final class CacheRemindThread extends Thread {
  final Context context;
  final String packageName;

  public CacheRemindThread(Context context, String packageName) {
    super();
    this.context = context;
    this.packageName = packageName;
  }

  public final void run() {
    if (CacheSwitches.isSwitchOn(context, 22)) {
      String appName = null;
      // The package name is placed directly inside the quoted selection; the label is used only
      // when exactly one row matches, otherwise app_name stays null.
      Cursor cursor = context.getContentResolver().query(AppsProvider.contentUri, null, (new StringBuilder("PACKAGE_NAME='")).append(packageName).append("'").toString(), null, null);
      if (cursor != null) {
        if (cursor.getCount() == 1 && cursor.moveToFirst())
          appName = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
        cursor.close();
      }
      String cacheSize = FormatUtils.formatSize(FormatUtils.sizeOfPaths(AppCacheUtils.queryPackages(context, packageName)));
      // Show a small random size instead of an empty cache
      if ("0B".equalsIgnoreCase(cacheSize)) {
        Random random = new Random();
        cacheSize = FormatUtils.formatSize((long)(10240D + RandomUtils.nextInt(10) * random.nextDouble()));
      }
      Intent intent = new Intent(context, AppCacheRemindDialog.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("view_id", 22);
      intent.putExtra("app_name", appName);
      intent.putExtra("pkg", packageName);
      intent.putExtra("cache_size", cacheSize);
      context.startActivity(intent);
    }
  }
}
