/*
 * Robolectric tests of ad bookkeeping for placement 39. ShowRecord.recordShow raises a per-day
 * show count and stores today's date. AdLoadTask compares that count with the cap in fw_ad_config,
 * and either starts a load or reports failure. calls logs the listener callbacks in order, so an
 * empty list means a load began but no ad arrived, and "failed" means the cap stopped it.
 */
package com.quameza.clean.memory.security.speed.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fw.basemodules.ad.loader.model.Ad;
import com.quameza.clean.memory.security.speed.device.AdImpressionStore;
import com.quameza.clean.memory.security.speed.device.AdLoadTask;
import com.quameza.clean.memory.security.speed.device.ShowRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Ad bookkeeping: shows are counted per day, and a load starts only under the placement's daily cap. */
@RunWith(RobolectricTestRunner.class)
public class AdBookkeepingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks, in order.
     */
    private final List<String> calls = new ArrayList<>();

    private void load(int placement) {
        new AdLoadTask(app, placement, new AdLoadTask.AdLoadListener() {
            @Override
            public void onLoadFailed() {
                calls.add("failed");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                calls.add("loaded");
            }
        }, false).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAreCountedAndTheDailyCapStopsLoads() {
        ShowRecord.recordShow(app, 39);
        ShowRecord.recordShow(app, 39);
        // Two shows give a count of 2.
        assertEquals(2, AdImpressionStore.getInt(app, "key_39_show_num"));
        // Today as a yyyyMMdd number, the form the show date is stored in.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, PreferenceManager.getDefaultSharedPreferences(app).getLong("key_39_show_date", 0));

        // A cap of 3 for placement 39.
        app.getSharedPreferences("fw_ad_config", 0).edit().putInt("cap_39", 3).commit();
        load(39);
        // 2 shows under a cap of 3: the load starts, and the ad stubs never call back, so nothing
        // is logged.
        assertEquals("under the cap a load starts, and no ad ever arrives", 0, calls.size());
        ShowRecord.recordShow(app, 39);
        // A third show makes the count equal to the cap, so this load fails at once.
        load(39);
        assertEquals("[failed]", calls.toString());
    }

    @Test
    public void aNewDayResetsTheCount() {
        // A stored show date that is not today, with a count of 5 over the cap of 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("key_39_show_date", 20000101L).commit();
        AdImpressionStore.putInt(app, "key_39_show_num", 5);
        app.getSharedPreferences("fw_ad_config", 0).edit().putInt("cap_39", 3).commit();
        // The old date resets the count before the cap check, so the load starts instead of
        // failing.
        load(39);
        assertEquals(0, calls.size());
        assertEquals(0, AdImpressionStore.getInt(app, "key_39_show_num"));
    }
}
