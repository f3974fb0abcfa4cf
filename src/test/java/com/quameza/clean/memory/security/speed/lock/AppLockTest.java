/*
 * Drives the app-lock screens and the lock service through Robolectric. Activities are built with
 * start(), which keeps each controller so tearDown can pause, stop and destroy it. A Recorder
 * copies EventBus posts into the shared events list, and tests read that list by index.
 * installApps registers two packages and resets the AppListManager singleton, so the apps table in
 * AppsProvider is rebuilt. Usage access is switched through the AppOps shadow, and foreground
 * changes are fed in as UsageStatsManager events with strictly rising timestamps. Patterns are
 * drawn as real touch drags on the 3x3 grid and checked against their SHA-1 stored form.
 */
package com.quameza.clean.memory.security.speed.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.device.*;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;
import com.quameza.clean.memory.security.speed.model.*;
import com.quameza.clean.memory.security.speed.model2.*;
import com.quameza.clean.memory.security.speed.ptoes.AppLockService;

import de.greenrobot.event.EventBus;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

/** The jobs of the app lock, one test each, on installed packages and usage events the device reports. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Text view under the pattern grid; the pattern tests read its prompts and errors.
     */
    private static final int INFO = R.id.alp_42447968_textview_info;
    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in posting order. Tests assert on positions 0 and 1, so an extra post before those
     * would shift them.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Every activity built by start(); each is taken through to destroy after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Last usage-event timestamp handed out by foreground(); it starts at 0 for each test
     * instance.
     */
    private long clock;

    /**
     * EventBus finds public onEvent methods by parameter type, so only these three event types
     * reach the list.
     */
    public class Recorder {
        public void onEvent(PackageNameRecord e) { events.add(e); }
        public void onEvent(AppsDbEvent e) { events.add(e); }
        public void onEvent(LockSettingsChangedEvent e) { events.add(e); }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // Registered before any activity starts, so the first post is caught.
        EventBus.getDefault().register(recorder);
        // Each test starts without usage access; the tests that need locking grant it explicitly
        // with MODE_ALLOWED.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
    }

    @After
    public void tearDown() {
        // Runs the full lifecycle, so each activity's onDestroy runs before the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        EventBus.getDefault().unregister(recorder);
    }

    @Test
    public void patternScreenSetsUpComparesAndChanges() {
        View setup = start(CarrotPt.class, new Intent(CarrotPt.ACTION_SETUP)).getWindow().getDecorView();
        // Two dots are below the four-dot minimum, so the screen stays on the first step.
        draw(setup, 0, 1);
        assertEquals("Connect at least 4 dots. Try again.", text(setup, INFO));
        // The first valid drag is only held; the screen asks for it again to confirm.
        draw(setup, 0, 1, 2, 5);
        assertEquals("Draw the pattern again to confirm", text(setup, INFO));
        // The repeat matches, so the hash of cells 0, 1, 2, 5 is stored, and an AppsDbEvent is the
        // first event posted.
        draw(setup, 0, 1, 2, 5);
        assertEquals(hash(0, 1, 2, 5), new String(AlpSettings.Security.getPattern(app)));
        assertTrue(events.get(0) instanceof AppsDbEvent);

        // Compare mode gets the stored hash and a package name. A wrong drag keeps it open; the
        // right one finishes it and posts a PackageNameRecord naming that package.
        CarrotPt compare = start(CarrotPt.class, new Intent(CarrotPt.ACTION_COMPARE_PATTERN)
                .putExtra(CarrotPt.EXTRA_PATTERN, AlpSettings.Security.getPattern(app))
                .putExtra(CarrotPt.EXTRA_PACKAGE_NAME, app.getPackageName()));
        View screen = compare.getWindow().getDecorView();
        draw(screen, 0, 3, 6, 7);
        assertEquals("Try again", text(screen, INFO));
        assertFalse(compare.isFinishing());
        draw(screen, 0, 1, 2, 5);
        assertTrue(compare.isFinishing());
        assertEquals(app.getPackageName(), ((PackageNameRecord) events.get(1)).name);

        // Change mode needs the same drag twice, like setup, and then replaces the stored hash.
        View change = start(CarrotPt.class, new Intent(CarrotPt.ACTION_CHANGE_PATTERN)).getWindow().getDecorView();
        draw(change, 6, 7, 8, 5);
        draw(change, 6, 7, 8, 5);
        assertEquals(hash(6, 7, 8, 5), new String(AlpSettings.Security.getPattern(app)));
    }

    @Test
    public void appsLockerAsksForPatternAndAccessThenLocksTheTickedApps() throws Exception {
        installApps();
        // PAGE_TARGET 2 opens BearSMg on the page these tests use for locking apps; page 1 is the
        // ignore list.
        BearSMg picker = start(BearSMg.class, page(2));
        // The list is filled off the main thread, so the test waits until Game appears.
        waitFor(() -> rows(picker).containsKey("Game"));
        // Mail comes pre-ticked because installApps registered it as a mailto handler; Game does
        // not.
        assertTrue(((CheckBox) rows(picker).get("Mail").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) rows(picker).get("Game").findViewById(R.id.checkbox)).isChecked());
        View lock = picker.findViewById(R.id.lock_btn_layout);
        // With no pattern stored, the lock button sends the user to pattern setup first.
        lock.performClick();
        assertEquals(CarrotPt.ACTION_SETUP, shadowOf(picker).getNextStartedActivity().getAction());
        AlpSettings.Security.setPattern(app, hash(0, 1, 2, 5).toCharArray());
        // A pattern now exists but usage access is still ignored, so the same button opens
        // CarrotUAG.
        lock.performClick();
        assertEquals(CarrotUAG.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // Only with both a pattern and access does the click save the ticked packages as locked.
        lock.performClick();
        assertEquals(Set.of("com.example.mail"), PackageHelper.getLockedPackages(app));

        // Reopened, the page lists only locked apps. The add menu switches it to the unlocked
        // ones, and tapping a row locks that app at once and shows a toast.
        BearSMg later = start(BearSMg.class, page(2));
        waitFor(() -> rows(later).keySet().equals(Set.of("Mail")));
        shadowOf(later).clickMenuItem(R.id.action_add);
        waitFor(() -> rows(later).keySet().equals(Set.of("Game")));
        rows(later).get("Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals(Set.of("com.example.mail", GAME), PackageHelper.getLockedPackages(app));
        assertEquals("Game locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoreListIsSkippedByTheBoost() throws Exception {
        installApps();
        BearSMg ignore = start(BearSMg.class, page(1));
        // The menu is used only once the ignore page's list is visible.
        waitFor(() -> ignore.findViewById(R.id.file_manager_lv).getVisibility() == View.VISIBLE);
        shadowOf(ignore).clickMenuItem(R.id.action_add);
        waitFor(() -> rows(ignore).containsKey("Game"));
        rows(ignore).get("Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game added to the ignore list", ShadowToast.getTextOfLatestToast());
        // The app is saved in the list that WhiteListLoader returns.
        assertTrue(WhiteListLoader.loadWhiteList(app).contains(GAME));
    }

    @Test
    public void usageGuideTellsTheLockerWhetherAccessWasGranted() throws Exception {
        installApps();
        AlpSettings.Security.setPattern(app, hash(0, 1, 2, 5).toCharArray());
        // quitting stays underneath the guide. Pressing back on the guide and choosing the
        // negative button must finish this locker page.
        BearSMg quitting = start(BearSMg.class, page(2));
        CarrotUAG guide = start(CarrotUAG.class, new Intent());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets work posted by the dialog click run before the check.
        idle();
        assertTrue(quitting.isFinishing());

        // A second locker page waits until Mail is listed, so its ticked selection exists when the
        // guide reports back.
        BearSMg picker = start(BearSMg.class, page(2));
        waitFor(() -> rows(picker).containsKey("Mail"));
        CarrotUAG granting = start(CarrotUAG.class, new Intent());
        granting.findViewById(R.id.lock_guide_btn_layout).performClick();
        // The guide opens usage-access settings for a result. Granting access and then returning
        // any result code (0 here) makes the guide finish and the waiting locker lock its ticked
        // apps.
        ShadowActivity.IntentForResult settings = shadowOf(granting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(granting).receiveResult(settings.intent, 0, null);
        assertTrue(granting.isFinishing());
        assertEquals(Set.of("com.example.mail"), PackageHelper.getLockedPackages(app));
    }

    @Test
    public void settingsChangePatternDelayAndTrack() {
        CarrotSt settings = start(CarrotSt.class, new Intent());
        settings.findViewById(R.id.change_pattern_it).performClick();
        assertEquals(CarrotPt.ACTION_CHANGE_PATTERN, shadowOf(settings).getNextStartedActivity().getAction());
        // Picking item 3 in the relock-delay dialog and confirming stores 30, shows it formatted
        // in the value label and posts LockSettingsChangedEvent.
        settings.findViewById(R.id.delay_relock_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // performItemClick needs a view, so the adapter builds a fresh row for position 3.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, FormatUtils.getRelockDelay(app));
        assertEquals(FormatUtils.formatDelay(app, 30), text(settings.getWindow().getDecorView(), R.id.delay_relock_value));
        assertTrue(events.get(0) instanceof LockSettingsChangedEvent);
        // A single click turns the hide-track flag from off to on.
        settings.findViewById(R.id.hide_lock_switcher).performClick();
        assertTrue(FormatUtils.isHideLockTrack(app));
    }

    @Test
    public void lockServiceAsksForThePatternOverALockedApp() throws Exception {
        installApps();
        AlpSettings.Security.setPattern(app, hash(0, 1, 2, 5).toCharArray());
        // Marks Game as locked directly in the apps table, without the picker, and stores a relock
        // delay of 30 under the preference key used here.
        ContentValues locked = new ContentValues();
        locked.put("APP_IS_LOCKED", 1);
        app.getContentResolver().update(AppsProvider.contentUri, locked, "PACKAGE_NAME='com.example.game'", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("app_lock_delay_time", 30).commit();
        // Game must be the newest foreground event before the service polls, so the service shows
        // its overlay.
        foreground(GAME);
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        // The overlay is added through WindowManager, so the shadow's view list shows whether it
        // is up.
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(WindowManager.class));
        waitFor(() -> wm.getViews().size() == 1);
        View overlay = wm.getViews().get(0);
        // Three cells are too few, so the overlay shows the wrong-pattern error.
        draw(overlay, 0, 1, 2);
        waitFor(() -> overlay.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("Wrong pattern", text(overlay, R.id.error_text));

        // Back on the overlay sends the user home and removes it. Game is still the newest
        // foreground event, so a later poll adds the overlay again.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(wm.getViews().isEmpty());
        waitFor(() -> wm.getViews().size() == 1);
        // The right pattern removes the overlay and shows a toast with the relock delay.
        draw(overlay, 0, 1, 2, 5);
        waitFor(() -> wm.getViews().isEmpty());
        assertEquals("Unlocked. Relock: " + FormatUtils.formatDelay(app, 30), ShadowToast.getTextOfLatestToast());

        // Switching to Mail and back within the relock delay must not lock Game again; each
        // pass(2000) covers at least one 1.5 s poll.
        foreground("com.example.mail");
        pass(2000);
        foreground(GAME);
        pass(2000);
        assertTrue(wm.getViews().isEmpty());

        // The polling thread is private, so it is read by reflection in order to join it.
        Field field = AppLockService.class.getDeclaredField("monitorThread");
        field.setAccessible(true);
        Thread monitor = (Thread) field.get(service.get());
        // Screen-off pauses polling, yet destroying the service must still end the thread within 3
        // s.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        pass(2000);
        service.destroy();
        monitor.join(3000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void lockServiceKeepsPollingWhenASettingsChangeMeetsTheScreenOffPause() throws Exception {
        // Started with no pattern and no apps; only the pause and resume timing of the thread
        // matters here.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        Field field = AppLockService.class.getDeclaredField("monitorThread");
        field.setAccessible(true);
        Thread monitor = (Thread) field.get(service.get());
        // Holding the thread's own monitor stops it from entering its pause wait. It blocks on
        // this lock after seeing screen-off, and the settings event is posted during that window.
        synchronized (monitor) {
            // The monitor has seen the pause and is on its way to wait when the change resumes it.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // 600 ms of looper and real time lets the thread notice the screen-off broadcast.
            pass(600);
            waitFor(() -> monitor.getState() == Thread.State.BLOCKED);
            EventBus.getDefault().post(new LockSettingsChangedEvent());
        }
        // Once the lock is released, the thread must go back to a timed wait, which is polling,
        // and not stay paused.
        waitFor(() -> monitor.getState() == Thread.State.TIMED_WAITING);
        service.destroy();
    }

    @Test
    public void bootStartsTheLockService() {
        // The boot receiver reacts by starting AppLockService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the caller's intent at the activity, and setup() runs create, start,
        // resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        started.add(c);
        return c.get();
    }

    private static Intent page(int target) {
        return new Intent().putExtra("PAGE_TARGET", target);
    }

    /** Installs Mail (a mailto handler: a recommended lock) and Game; the app lists them. */
    private void installApps() throws Exception {
        // Package names come from the label; for example, Mail gives com.example.mail.
        for (String name : new String[]{"Mail", "Game"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            // sourceDir names a path in the files folder; no file is created there.
            info.applicationInfo.sourceDir = new File(app.getFilesDir(), name).getPath();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers Mail as the handler of mailto links, which makes it a recommended lock.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:")), mail);
        // Clearing the static instance makes getInstance build a new manager on this test's
        // application, not one left from an earlier test.
        Field instance = AppListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppListManager.getInstance(app).refreshInBackground();
        // Waits until the background refresh has written Game's row.
        waitFor(() -> count("PACKAGE_NAME='com.example.game'") == 1);
    }

    private int count(String where) {
        // Counts rows in the apps table that match a raw SQL selection; try-with-resources closes
        // the cursor.
        try (Cursor c = app.getContentResolver().query(AppsProvider.contentUri, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Sets the GET_USAGE_STATS app-op for this app's uid, which is how the app sees usage access.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** The device reports that this package came to the front. */
    private void foreground(String pkg) {
        // Follows the wall clock but never repeats or goes back. Two calls in the same millisecond
        // 1000 give 1000 and 1001, so the later call is always the newest event.
        clock = Math.max(clock + 1, System.currentTimeMillis());
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE))
                .addEvent(pkg, clock, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** The stored form of a pattern of cells 0-8, row by row. */
    private static String hash(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        // Cell n is at row n/3, column n%3; for example, 5 is row 1, column 2.
        for (int cell : cells) list.add(LockPatternView.Cell.of(cell / 3, cell % 3));
        return LockPatternUtils.patternToSha1(list);
    }

    /** Drags across the given cells of the pattern view. */
    private static void draw(View root, int... cells) {
        View view = root.findViewById(R.id.alp_42447968_view_lock_pattern);
        for (int i = 0; i < cells.length; i++) {
            // Touches the centre of each cell. On a 300x300 view, cell 5 lands at
            // x=(2+0.5)*100=250, y=(1+0.5)*100=150.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3, y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE; the last point also
            // gets ACTION_UP to end the drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Idles so that anything the pattern view posts, such as info text, is applied before the
        // caller reads it.
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's app rows (headers left out), freshly bound, by app name. */
    private static Map<String, View> rows(Activity page) {
        ListView list = page.findViewById(R.id.file_manager_lv);
        Map<String, View> rows = new LinkedHashMap<>();
        // Starts after the header views. With headers, the ListView's adapter is a wrapper whose
        // count includes them. A null adapter gives an empty map.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view binds a fresh row from current data; if two rows share
            // a name, the later one wins.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.app_name), row);
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms of looper and real time, and fails after 750 retries, which is about
        // 15 s.
        for (int i = 0; !condition.call(); i++) {
            if (i > 750) fail("timed out");
            pass(20);
        }
    }

    /** Lets time pass, real and on the main looper (the lock service polls every 1.5 s). */
    private static void pass(long millis) throws Exception {
        // Moves in 20 ms steps, so each step runs due main-looper tasks and gives other threads
        // real time; any value from 1 to 20 still runs one step.
        for (long i = 0; i < millis; i += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
