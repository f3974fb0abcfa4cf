package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.CarrotPt;
import com.quameza.clean.memory.security.speed.animal.HorseBt;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.TigerGd;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;

import haibison.android.lockpattern.utils.AlpSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Issue 4 job 3: the home rings show the device's figures, each tile opens its screen, one tap boosts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void closeLion() {
        ShellSupport.closeLion();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void ringsTilesAndOneTapBoost() {
        Context app = RuntimeEnvironment.getApplication();
        long totalRam = MemoryManager.getTotalMemory();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = totalRam / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);

        final Lion lion = ShellSupport.startLion();
        ShellSupport.passUntil(() -> "75%".equals(((TextView) lion.findViewById(R.id.ram_percent)).getText().toString()), 5000);
        assertEquals("75%", ((TextView) lion.findViewById(R.id.ram_percent)).getText().toString());
        assertEquals(FormatUtils.formatSize(totalRam - totalRam / 4) + "/" + FormatUtils.formatSize(totalRam),
                ((TextView) lion.findViewById(R.id.ram_details)).getText().toString());
        assertEquals("60%", ((TextView) lion.findViewById(R.id.storage_percent)).getText().toString());

        lion.findViewById(R.id.clean_entry_layout).performClick();
        assertEquals(HorseJC.class.getName(), next().getComponent().getClassName());
        lion.findViewById(R.id.boost_entry_layout).performClick();
        assertEquals(10, next().getIntExtra("view_id", 0));
        lion.findViewById(R.id.app_manager_entry_layout).performClick();
        Intent lock = next();
        assertEquals(BearSMg.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, lock.getIntExtra("PAGE_TARGET", 0));
        AlpSettings.Security.setPattern(app, "0a1b2c".toCharArray());
        lion.findViewById(R.id.app_manager_entry_layout).performClick();
        lock = next();
        assertEquals(CarrotPt.class.getName(), lock.getComponent().getClassName());
        assertEquals(CarrotPt.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(View.GONE, lion.findViewById(R.id.cpu_cooler_entry_layout).getVisibility());
        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        assertEquals(TigerGd.class.getName(), next().getComponent().getClassName());
        lion.findViewById(R.id.storage_group).performClick();
        ShellSupport.pass(400);
        assertEquals(HorseJC.class.getName(), next().getComponent().getClassName());
        lion.findViewById(R.id.ram_group).performClick();
        ShellSupport.pass(400);
        assertEquals(HorseBt.class.getName(), next().getComponent().getClassName());

        lion.findViewById(R.id.img_boost).performClick();
        ShellSupport.pass(6000);
        Intent result = next();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_HOME", result.getStringExtra("PAGE_FROM"));
        assertTrue(app.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE).getLong("last_boost_time", 0) > 0);
    }
}
