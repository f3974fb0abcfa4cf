/*
 * Handles the Play Store install-referrer broadcast at most once per process. The first
 * INSTALL_REFERRER intent sets the static flag. A non-empty referrer string then goes three ways:
 * it is logged through OnlineLogger after a three-second delay on its own thread, stored in the
 * default preferences under INST_SRC_BP, and followed by MgBSS.onReferrerReceived on a pooled
 * thread.
 */
package com.quameza.clean.memory.security.speed.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fw.basemodules.logging.OnlineLogger;
import com.fw.basemodules.ptoes.MgBSS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppsFlyerReceiver extends BroadcastReceiver {
    /**
     * The flag is static, so it lasts as long as the process. It is set before the referrer is
     * read, so a later broadcast is ignored even when the first one carried an empty referrer.
     */
    public static boolean referrerHandled = false;
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            if (referrerHandled) {// 第二次收到了InstallReferer
                return;
            }
            referrerHandled = true;
            final String referrer = intent.getStringExtra("referrer");

            if (TextUtils.isEmpty(referrer) == false) {
                // The log call runs on its own thread after a 3000 ms sleep, so onReceive returns
                // at once. An interrupted sleep is printed and the log still happens.
                new Thread() {
                    @Override
                    final  public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        OnlineLogger.logReferrer(context, referrer);
                    }
                }.start();

                SharedPreferences sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPre.edit().putString("INST_SRC_BP", referrer).apply();

                // apply() updates the in-memory preferences before it returns, so INST_SRC_BP
                // already holds the referrer when MgBSS.onReferrerReceived runs here.
                ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        MgBSS.onReferrerReceived(context);
                    }
                });
            }
        }
    }
}
