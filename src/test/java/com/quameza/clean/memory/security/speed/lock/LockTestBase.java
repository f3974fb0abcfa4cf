package com.quameza.clean.memory.security.speed.lock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;
import com.quameza.clean.memory.security.speed.model.AppListManager;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model2.AppsDbEvent;
import com.quameza.clean.memory.security.speed.model2.BooleanValue;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the app-lock tests share: installed apps, usage events, screens, drawing and the posted events. */
abstract class LockTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> events = new ArrayList<>();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private long clock = System.currentTimeMillis() - 50000;

    public class Recorder {
        public void onEvent(PackageNameRecord e) { events.add(e); }
        public void onEvent(AppsDbEvent e) { events.add(e); }
        public void onEvent(BooleanValue e) { events.add(e); }
        public void onEvent(LockSettingsChangedEvent e) { events.add(e); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void listen() {
        EventBus.getDefault().register(recorder);
    }

    @After
    public void finishScreens() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        EventBus.getDefault().unregister(recorder);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        started.add(c);
        return c.get();
    }

    /** Installs Mail (a mailto handler: a recommended lock) and Game, and builds the app table from them. */
    void installApps() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.game", "Game");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")), mail);
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppListManager.getInstance(app).refreshInBackground();
        waitFor(() -> count("PACKAGE_NAME='com.example.game'") == 1);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    int count(String where) {
        try (Cursor c = app.getContentResolver().query(AppsProvider.contentUri, null, where, null, null)) {
            return c.getCount();
        }
    }

    void grantUsageAccess() {
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The device reports that this package came to the front. */
    void foreground(String pkg) {
        clock += 1000;
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE))
                .addEvent(pkg, clock, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Drags across the given cells (0-8, row by row). */
    static void draw(LockPatternView view, int... cells) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == cells.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's app rows, freshly bound (headers left out). */
    static List<View> rows(Activity page) {
        ListView list = page.findViewById(R.id.file_manager_lv);
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static List<String> names(Activity page) {
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) names.add(text(row, R.id.app_name));
        return names;
    }

    static View row(Activity page, String name) {
        for (View row : rows(page)) if (name.equals(text(row, R.id.app_name))) return row;
        throw new AssertionError("no row " + name + " in " + names(page));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work runs meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 750) fail("timed out");
            pass(20);
        }
    }

    /** Lets the time pass, real and on the main looper (the lock service polls every 1.5 s). */
    static void pass(long millis) throws Exception {
        for (long i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
