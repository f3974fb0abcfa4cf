/*
 * Runs the junk screen HorseJC against the AgCS service, which the test binds itself so that the
 * screen uses the same instance the test inspects. setUp gives the game package 4 MiB of cache and
 * creates a 2 KB thumbnail, a 1 KB log and a 1 KB temp file; the scan must find them and cleaning
 * must delete them. Flags in FormatUtils and the CleanAndroid preferences decide whether a visit
 * scans, shows a stored summary or relies on the monitor. AgCS runs that monitor in the background
 * and reports its total through EventBus.
 */
package com.quameza.clean.memory.security.speed.junk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.bean.CacheNode;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model2.LongValue;
import com.quameza.clean.memory.security.speed.ptoes.AgCS;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** Junk scan and clean (HorseJC + AgCS), a later visit, and the background monitor. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest extends JunkTestBase {
    private AgCS service;
    private File thumb, log, tmp;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(AgCS.class);
        // Any bind to AgCS from the app now returns this instance's binder, so the screen and the
        // assertions share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AgCS.class), service.onBind(null));
        PackageStats stats = new PackageStats("com.example.game");
        // 3 MiB internal plus 1 MiB external cache make the 4.0MB of the first row.
        stats.cacheSize = 3 << 20;
        stats.externalCacheSize = 1 << 20;
        shadowOf(app.getPackageManager()).addPackage(game(), stats);
        // The 2048-byte thumbnail is the 2.0KB of the second row; the log and temp file are 1 KB
        // each.
        thumb = file("DCIM/.thumbnails/1.jpg", 2048);
        log = file("Download/x.log", 1024);
        tmp = file("a/b/c.tmp", 1024);
    }

    private static String row(ListView lv, int i) {
        // getChildAt reads laid-out children only, which is why every caller first waits for three
        // children.
        return ((TextView) lv.getChildAt(i).findViewById(R.id.clean_files_summary)).getText().toString();
    }

    @Test
    public void scanShowsSizesAndCleanDeletesJunk() throws Exception {
        HorseJC screen = Robolectric.buildActivity(HorseJC.class).setup().get();
        ListView lv = screen.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 3);
        assertEquals("4.0MB", row(lv, 0));
        assertEquals("2.0KB", row(lv, 1));
        // Under the first item, the game's node carries the package name as its path and the app's
        // label as its display name.
        CacheNode game = service.items.get(0).children.stream().filter(n -> "com.example.game".equals(n.originalPath)).findFirst().get();
        assertEquals("Game", game.displayName);

        View clean = screen.findViewById(R.id.clean_bottom_btn_layout);
        // The clean button turns enabled once the scan has ended.
        waitFor(clean::isEnabled);
        clean.performClick();
        waitFor(screen::isFinishing);
        assertFalse(thumb.exists() || log.exists() || tmp.exists());
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_CLEAN", result.getStringExtra("PAGE_FROM"));
    }

    /** Closing the screen after its summary, or after its clean, runs neither step again. */
    @Test
    public void closingTheScreenReplaysNoStep() throws Exception {
        // With the scan marked complete and a size stored, the screen opens on its summary.
        FormatUtils.setScanComplete(app, true);
        app.getSharedPreferences("CleanAndroid", 0).edit().putLong("scanned_junk_size", 4096).commit();
        ActivityController<HorseJC> summary = Robolectric.buildActivity(HorseJC.class).setup();
        ListView lv = summary.get().findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 3);
        ListAdapter rows = lv.getAdapter();
        summary.pause().stop().destroy();
        // The same adapter after destroy means closing rebuilt no rows.
        assertSame(rows, lv.getAdapter());

        ActivityController<HorseJC> cleaned = Robolectric.buildActivity(HorseJC.class).setup();
        View clean = cleaned.get().findViewById(R.id.clean_bottom_btn_layout);
        waitFor(clean::isEnabled);
        clean.performClick();
        waitFor(cleaned.get()::isFinishing);
        View loading = cleaned.get().findViewById(R.id.loading_layout);
        cleaned.pause().stop().destroy();
        // The loading view is still hidden after destroy, so closing did not start the clean
        // again.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void laterVisitScansAgainOnceTheMonitorFindsJunk() throws Exception {
        // Marks an earlier clean as done with nothing needed, so only the monitor can make the
        // next visit scan.
        FormatUtils.setCleanComplete(app, true);
        FormatUtils.setCleanNeeded(app, false);
        service.startMonitoring();
        // The monitor must both flag junk and finish scanning before the screen opens.
        waitFor(() -> FormatUtils.isCleanNeeded(app) && !service.isScanning());

        HorseJC screen = Robolectric.buildActivity(HorseJC.class).setup().get();
        ListView lv = screen.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() == 3);
        assertFalse(screen.isFinishing());
    }

    /**
     * greenrobot EventBus delivers to public onEvent methods by parameter type, here LongValue.
     */
    public static class JunkSizeSubscriber {
        long size;

        public void onEvent(LongValue v) {
            size = v.value;
        }
    }

    @Test
    public void homeStartsTheMonitorThatStoresTheJunkSize() throws Exception {
        JunkSizeSubscriber home = new JunkSizeSubscriber();
        EventBus.getDefault().register(home);
        SharedPreferences prefs = app.getSharedPreferences("CleanAndroid", 0);
        Robolectric.buildActivity(Lion.class).setup();
        // Advances the clock 15 s so delayed work started by the home screen gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> home.size > 0);
        EventBus.getDefault().unregister(home);

        // 4,194,304 cache bytes plus 2048 + 1024 + 1024 file bytes, 4,198,400 in all.
        long total = (4 << 20) + 2048 + 1024 + 1024;
        assertEquals(total, prefs.getLong("scanned_junk_size", 0));
        assertEquals(2048, prefs.getLong("scanned_thumbnail_size", 0));
        assertEquals(total, home.size);
        assertTrue(FormatUtils.isCleanNeeded(app));
    }
}
