/*
 * Prompts a cleanup whose message depends on the view id: 21 names an APK and its size, and 22
 * names an app and its cache size. Intent extras supply the package, app name, sizes, APK path and
 * view id. Clean starts a background thread that deletes the APK file (21) or the package's stored
 * paths (22). The thread waits until at least two seconds have passed, then posts to the main
 * thread to start AppCacheCleanedDialog with the same view id. The prompt itself finishes at once.
 * It also asks the ad loader to preload an ad for that view id.
 */
package com.quameza.clean.memory.security.speed.appcache;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.fw.basemodules.ad.loader.AdLoader;

import java.io.File;
import java.util.List;

public class AppCacheRemindDialog extends AppCompatActivity
{
    private TextView messageView;
    private View cleanButton;
    private View closeButton;
    int viewId;
    String packageName;
    String apkPath;
    private String appName;
    private String apkSize;
    private String cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_cache_remind_dialog);
        this.packageName = getIntent().getStringExtra("pkg");
        this.appName = getIntent().getStringExtra("app_name");
        this.apkSize = getIntent().getStringExtra("apk_size");
        this.apkPath = getIntent().getStringExtra("apk_path");
        this.cacheSize = getIntent().getStringExtra("cache_size");
        // With no extra this defaults to 21, so the intent is treated as the APK case.
        this.viewId = getIntent().getIntExtra("view_id", 21);
        this.messageView = (TextView)findViewById(R.id.message);
        this.cleanButton = findViewById(R.id.clean_btn);
        this.closeButton = findViewById(R.id.close_btn);
        // Any other view id sets no message, and Clean then only finishes the prompt.
        if (this.viewId == 21)
        {
            this.messageView.setText(Html.fromHtml(getString(R.string.installed_apk_clean_msg, this.appName, this.apkSize)));
        }
        else if (this.viewId == 22)
        {
            this.messageView.setText(Html.fromHtml(getString(R.string.uninstalled_apk_clean_msg, this.appName, this.cacheSize)));
        }
        this.cleanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Created on the main thread during the click, so the Handler posts the result
                // screen's start back to the main thread.
                final Handler handler = new Handler();
                if (AppCacheRemindDialog.this.viewId == 21)
                {
                    new Thread()
                    {
                        @Override
                        public final void run()
                        {
                            long startTime = System.currentTimeMillis();
                            // A missing or empty path skips deletion but still waits and shows the
                            // result; the boolean from delete is ignored, so a failed delete looks
                            // the same.
                            if (!TextUtils.isEmpty(AppCacheRemindDialog.this.apkPath))
                            {
                                new File(AppCacheRemindDialog.this.apkPath).delete();
                            }
                            waitAtLeastTwoSeconds(startTime);
                            showCleanedDialog(handler);
                        }
                    }.start();
                }
                else if (AppCacheRemindDialog.this.viewId == 22)
                {
                    new Thread()
                    {
                        @Override
                        public final void run()
                        {
                            long startTime = System.currentTimeMillis();
                            // Stored paths are taken as relative to the external storage root. A
                            // null or empty list deletes nothing, and a null entry (a row that
                            // failed to decrypt) is skipped.
                            List<String> paths = AppCacheUtils.queryPackages(getApplicationContext(), AppCacheRemindDialog.this.packageName);
                            File storageRoot = Environment.getExternalStorageDirectory();
                            if ((paths != null) && (paths.size() > 0))
                            {
                                for (String path : paths)
                                {
                                    if (path != null)
                                        FormatUtils.deleteFile(new File(storageRoot, path));
                                }
                            }
                            waitAtLeastTwoSeconds(startTime);
                            showCleanedDialog(handler);
                        }
                    }.start();
                }
                // The prompt finishes right away; the worker thread goes on and starts the result
                // screen by itself.
                finish();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
            }
        });
        // Preloading under the same view id lets the loader prepare the ad that
        // AppCacheCleanedDialog later asks for.
        AdLoader.getInstance(getApplicationContext()).preload(this.viewId);
    }

    // Keeps the cleaning step running for at least two seconds before the result is shown.
    private static void waitAtLeastTwoSeconds(long startTime)
    {
        // For example, a delete that took 300 ms sleeps another 1700 ms, and one that took 2500 ms
        // doesn't sleep. An interrupt ends the sleep early and is only logged.
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 2000L)
        {
            try
            {
                Thread.sleep(2000L - elapsed);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showCleanedDialog(Handler handler)
    {
        handler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                Intent intent = new Intent(getApplicationContext(), AppCacheCleanedDialog.class);
                // A new task, so the start does not depend on the finished prompt's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("view_id", AppCacheRemindDialog.this.viewId);
                startActivity(intent);
            }
        });
    }
}
