/*
 * Checks the home screen Lion. The RAM and storage rings must match shadow memory and StatFs
 * figures, and each tile must start its screen. The app-manager tile's target depends on whether a
 * lock pattern is stored, and the one-tap boost must end on HorseBtF. A second test feeds a CPU
 * temperature file and checks the Fahrenheit reminder's enlarged digits.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.MemoryManager;

import haibison.android.lockpattern.utils.AlpSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The rings show the device's figures, each tile opens its screen, one tap boosts. */
public class HomeTest extends ShellTestBase {

    private static String text(Lion lion, int id) {
        return ((TextView) lion.findViewById(id)).getText().toString();
    }

    @Test
    public void ringsTilesAndOneTapBoost() {
        long ram = MemoryManager.getTotalMemory();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // A quarter of RAM available means three quarters used, so the ring shows 75%.
        info.availMem = ram / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 400 of 1000 blocks free gives 60% used storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        final Lion lion = startLion();
        passUntil(() -> "75%".equals(text(lion, R.id.ram_percent)), 5000);
        assertEquals("75%", text(lion, R.id.ram_percent));
        // The details line shows used over total, both formatted by FormatUtils.
        assertEquals(FormatUtils.formatSize(ram - ram / 4) + "/" + FormatUtils.formatSize(ram), text(lion, R.id.ram_details));
        assertEquals("60%", text(lion, R.id.storage_percent));

        lion.findViewById(R.id.clean_entry_layout).performClick();
        assertEquals(HorseJC.class.getName(), nextName());
        lion.findViewById(R.id.boost_entry_layout).performClick();
        // The boost tile passes view_id 10 with the started intent.
        assertEquals(10, next().getIntExtra("view_id", 0));
        lion.findViewById(R.id.app_manager_entry_layout).performClick();
        Intent lock = next();
        // With no pattern stored, the tile opens BearSMg with PAGE_TARGET 2.
        assertEquals(BearSMg.class.getName(), lock.getComponent().getClassName());
        assertEquals(2, lock.getIntExtra("PAGE_TARGET", 0));
        // Once a pattern is stored, the same tile asks for the pattern to be compared instead.
        AlpSettings.Security.setPattern(app, "0a1b2c".toCharArray());
        lion.findViewById(R.id.app_manager_entry_layout).performClick();
        assertEquals(CarrotPt.ACTION_COMPARE_PATTERN, next().getAction());
        assertEquals(View.GONE, lion.findViewById(R.id.cpu_cooler_entry_layout).getVisibility());
        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        assertEquals(TigerGd.class.getName(), nextName());
        lion.findViewById(R.id.storage_group).performClick();
        // Ring taps start their screen only after a delay, so 400 ms must pass first.
        pass(400);
        assertEquals(HorseJC.class.getName(), nextName());
        lion.findViewById(R.id.ram_group).performClick();
        pass(400);
        assertEquals(HorseBt.class.getName(), nextName());

        lion.findViewById(R.id.img_boost).performClick();
        // The boost runs for several seconds before the result screen starts.
        pass(6000);
        Intent result = next();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_HOME", result.getStringExtra("PAGE_FROM"));
        // The boost records a non-zero last_boost_time.
        assertTrue(prefs().getLong("last_boost_time", 0) > 0);
    }

    @Test
    public void hotReminderInFahrenheitEnlargesTheShownDegrees() throws Exception {
        File sensor = new File(app.getFilesDir(), "cpu_temp");
        // The sensor file reports 56 °C, which converts to 56 × 9 / 5 + 32 = 132.8 °F and shows as
        // 132.
        Files.write(sensor.toPath(), "56\n".getBytes("UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", sensor.getPath()).commit();
        // Unit 1 is the Fahrenheit setting, as the shown "℉" confirms.
        FormatUtils.setTemperatureUnit(app, 1);
        TextView notice = startLion().findViewById(R.id.cooler_notice);
        passUntil(() -> notice.getVisibility() == View.VISIBLE, 5000);
        Spanned shown = (Spanned) notice.getText();
        assertEquals("132℉", shown.toString());
        RelativeSizeSpan[] big = shown.getSpans(0, shown.length(), RelativeSizeSpan.class);
        // Exactly one RelativeSizeSpan must exist, covering only the digits and not the unit sign.
        assertEquals(1, big.length);
        assertEquals("132", shown.subSequence(shown.getSpanStart(big[0]), shown.getSpanEnd(big[0])).toString());
    }
}
