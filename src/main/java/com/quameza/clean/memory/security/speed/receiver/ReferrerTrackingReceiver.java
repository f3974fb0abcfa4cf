/*
 * Handles the Play Store install-referrer broadcast, at most once per process. A non-empty
 * referrer is saved by ReferrerSaver and backed up in the default shared preferences under
 * INSTALL_REFERRER_BACKUP. It is then reported through ReferrerReporter with a ReferrerCallback
 * and passed to the library's InstallReferrerReceiver. Last, ReferrerWorker runs on a new thread
 * pool.
 */
package com.quameza.clean.memory.security.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.quameza.clean.memory.security.speed.bean.ReferrerReporter;
import com.referrer.InstallReferrerReceiver;

import java.util.concurrent.Executors;

public class ReferrerTrackingReceiver extends BroadcastReceiver {
    
    /**
     * Static, so it lasts only as long as the process; a repeat broadcast in the same process is
     * ignored.
     */
    public static boolean referrerHandled = false;


    Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            Log.d("SC", "Broadcast:" + action);

            if (referrerHandled) {
                return;
            }

            // Try to get referrer.

            referrerHandled = true;

            String referrerString = intent.getStringExtra("referrer");

            if (!TextUtils.isEmpty(referrerString)) {
                ReferrerSaver saver = new ReferrerSaver(this, context, referrerString);
                saver.start();
                
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("INSTALL_REFERRER_BACKUP", referrerString).apply();
                
                ReferrerCallback callback = new ReferrerCallback(this);
                ReferrerReporter reporter = new ReferrerReporter(context, referrerString, callback);
                reporter.start();
                
                // Errors from the library receiver are caught so that the worker below still
                // starts.
                try{
                    InstallReferrerReceiver referrerReceiver = new InstallReferrerReceiver();
                    referrerReceiver.onReceive(context, intent);
                }catch(Exception e){
                    e.printStackTrace();
                }

                Executors.newCachedThreadPool().execute(new ReferrerWorker(this, context));
            }

          
        }

    }

 

}
