/*
 * Robolectric test of the install-referrer receiver, reached through a broadcast that the manifest
 * routes. The receiver writes the first referrer to INST_SRC_BP and hands it on to a service,
 * which later writes it to fw_mgbss. A static flag in AppsFlyerReceiver keeps any later referrer
 * in the same process from counting, so the test clears it first.
 */
package com.quameza.clean.memory.security.speed.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quameza.clean.memory.security.speed.ptoer.AppsFlyerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer receiver, reached through the manifest's INSTALL_REFERRER filter. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));
        // Idling the main looper delivers the broadcast to onReceive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsTheFirstReferrerOncePerProcessAndHandsItToTheService() throws Exception {
        // The flag is static and lives as long as the process, so it is cleared to make this
        // broadcast the first.
        AppsFlyerReceiver.referrerHandled = false;
        sendReferrer("utm_source=store");
        // A second referrer that must not replace the first.
        sendReferrer("utm_source=other");

        assertEquals("utm_source=store",
                PreferenceManager.getDefaultSharedPreferences(app).getString("INST_SRC_BP", null));
        String handed = null;
        // The service writes later, off this thread, so the test polls up to 100 times 20 ms,
        // about two seconds, and stops early once the value appears.
        for (int i = 0; i < 100 && handed == null; i++) {
            handed = app.getSharedPreferences("fw_mgbss", 0).getString("referrer", null);
            if (handed == null) Thread.sleep(20);
        }
        assertEquals("utm_source=store", handed);
    }
}
