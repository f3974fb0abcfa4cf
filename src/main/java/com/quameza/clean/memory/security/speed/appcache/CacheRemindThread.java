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
      Context context1 = context;
      String s = packageName;
      String s1 = null;
      Cursor cursor = context1.getContentResolver().query(AppsProvider.contentUri, null, (new StringBuilder("PACKAGE_NAME='")).append(s).append("'").toString(), null, null);
      if (cursor != null) {
        if (cursor.getCount() == 1 && cursor.moveToFirst())
          s1 = cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME"));
        cursor.close();
      }
      String s3 = FormatUtils.formatSize(FormatUtils.parseSize(AppCacheUtils.queryPackages(context1, s)));
      // Show a small random size instead of an empty cache
      if ("0B".equalsIgnoreCase(s3)) {
        Random random = new Random();
        double d = 10240D;
        long l = (long)(d + (double)RandomUtils.nextInt(10) * random.nextDouble());
        s3 = FormatUtils.formatSize(l);
      }
      Intent intent = new Intent(context1, AppCacheRemindDialog.class);
      intent.setFlags(0x10000000);
      intent.putExtra("view_id", 22);
      intent.putExtra("app_name", s1);
      intent.putExtra("pkg", s);
      intent.putExtra("cache_size", s3);
      context1.startActivity(intent);
    }
  }
}
