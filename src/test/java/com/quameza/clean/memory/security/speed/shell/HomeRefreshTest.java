/*
 * Follows the home's junk notice and rings through other screens' jobs. A stored scan size shows
 * the notice, and a real scan and clean on HorseJC hides it. A posted LongValue shows it again,
 * and a finished boost result screen makes the home reload storage.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.model2.LongValue;
import com.quameza.clean.memory.security.speed.ptoes.AgCS;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** The home hears what finished jobs post; a stored junk size of 100 MB shows the notice until a clean. */
public class HomeRefreshTest extends ShellTestBase {

    @Test
    public void junkNoticeAndRingsFollowTheJobs() {
        // Stores 100 × 1024 × 1024 = 104,857,600 bytes as the last scan's junk and records the
        // temperature reminder as just shown.
        prefs().edit().putLong("scanned_junk_size", 100L * 1024 * 1024)
                .putLong("last_show_tempature_reminder", System.currentTimeMillis()).commit();
        // 1000 blocks with 400 free gives 60% used storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        Lion lion = startLion();
        View notice = lion.findViewById(R.id.junk_notice);
        passUntil(() -> notice.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, notice.getVisibility());

        // A real scan and clean on the junk screen, which finds an app's 150 MB cache.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(game.packageName);
        // 150L << 20 = 157,286,400 bytes of cache for the clean to find.
        stats.cacheSize = 150L << 20;
        shadowOf(app.getPackageManager()).addPackage(game, stats);
        AgCS service = Robolectric.setupService(AgCS.class);
        // Binding to AgCS returns the real service's binder, so HorseJC's scan runs against the
        // shadow package manager.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, AgCS.class), service.onBind(null));
        ActivityController<HorseJC> junk = Robolectric.buildActivity(HorseJC.class).setup();
        View clean = junk.get().findViewById(R.id.clean_bottom_btn_layout);
        // The clean button becomes enabled only after the scan finishes.
        passUntil(clean::isEnabled, 5000);
        clean.performClick();
        passUntil(junk.get()::isFinishing, 5000);
        // Running the junk screen through destroy must hide the notice and show clean_small on the
        // home.
        junk.pause().stop().destroy();
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, lion.findViewById(R.id.clean_small).getVisibility());

        // The home started again shows no notice for the cleaned junk; a later scan's 300 MB shows it.
        closeLion();
        lion = startLion();
        View notice2 = lion.findViewById(R.id.junk_notice);
        // Three seconds pass without the notice appearing, so the earlier clean cleared the stored
        // junk size.
        pass(3000);
        assertNotEquals(View.VISIBLE, notice2.getVisibility());
        // Posting a 300 MB LongValue shows the notice within the same call, with no waiting.
        EventBus.getDefault().post(new LongValue(300L * 1024 * 1024));
        assertEquals(View.VISIBLE, notice2.getVisibility());

        // The home's one-tap boost ends on the result screen, which tells the home to reload.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        Intent boosted = new Intent(app, HorseBtF.class).putExtra("PAGE_FROM", "PAGE_HOME");
        Robolectric.buildActivity(HorseBtF.class, boosted).setup().pause().stop().destroy();
        final TextView storage = lion.findViewById(R.id.storage_percent);
        passUntil(() -> "90%".equals(storage.getText().toString()), 5000);
        assertEquals("90%", storage.getText().toString());
    }
}
