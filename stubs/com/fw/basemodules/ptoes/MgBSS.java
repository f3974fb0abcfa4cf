// Stand-in for the maker's library class (the background service of the maker that takes the install referrer). It keeps the referrer the app stored (default SharedPreferences "INST_SRC_BP") in SharedPreferences "fw_mgbss": "referrer" and "referrer_time" (no registry serves it): com.fw.basemodules.ptoes.MgBSS.
package com.fw.basemodules.ptoes;


import android.content.Context;
import android.preference.PreferenceManager;

public final class MgBSS {

    private MgBSS() {
    }

    public static void onReferrerReceived(Context context) {
        String referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("INST_SRC_BP", null);
        if (referrer != null) {
            context.getSharedPreferences("fw_mgbss", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer)
                    .putLong("referrer_time", System.currentTimeMillis()).commit();
        }
    }
}
