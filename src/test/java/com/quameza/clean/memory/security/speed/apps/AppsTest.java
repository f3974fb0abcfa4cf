/*
 * Robolectric tests that drive the app manager (BearMg), backup history (BearBH) and large files
 * (FoxLF) screens through real clicks and dialogs. They check the provider rows, files, intents
 * and events that result. Each test seeds data with the helpers at the bottom: files,
 * shadow-installed packages and provider rows. It starts screens with start(), which keeps their
 * controllers so finishScreens() can tear them down after every test, and waits for background
 * work with waitFor(). Lists are read by binding adapter rows afresh through rows() and texts(),
 * and dialogs are answered with click() and confirm().
 */
package com.quameza.clean.memory.security.speed.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearBH;
import com.quameza.clean.memory.security.speed.animal.BearMg;
import com.quameza.clean.memory.security.speed.animal.FoxLF;
import com.quameza.clean.memory.security.speed.c.BackupTask;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.model.BackupAppsProvider;
import com.quameza.clean.memory.security.speed.model2.BackupsChangedEvent;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.traffic.ScrollDetectableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** App manager, APK backup, backup history, large files and the package receiver. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * List ids used as the listId argument of rows(), texts() and row().
     */
    private static final int APPS = R.id.installed_app_lv;
    private static final int FILES = R.id.file_manager_lv;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen the test started, in start order; finishScreens() destroys them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Refresh lists the installed apps in the saved order keeping a lock flag; search filters; a tap uninstalls. */
    @Test
    public void appManagerListsSearchesAndUninstalls() throws Exception {
        File alpha = file(app.getFilesDir(), "alpha.apk", 3000);
        File beta = file(app.getFilesDir(), "beta.apk", 1000);
        // Different sizes and modification times give the sort something to order by. With
        // SORT_FOR_APPS 0, the test expects Alpha above Beta.
        alpha.setLastModified(1000000000L);
        beta.setLastModified(2000000000L);
        install("com.example.alpha", "Alpha App", alpha);
        install("com.example.beta", "Beta App", beta);
        // A pre-existing row with the lock flag set. After refresh it must still be the only Alpha
        // row, keep APP_IS_LOCKED 1 and gain its size.
        insert(AppsProvider.contentUri, "PACKAGE_NAME", "com.example.alpha", "APP_NAME", "Alpha App", "APP_IS_LOCKED", 1);
        app.getSharedPreferences("sort", 0).edit().putInt("SORT_FOR_APPS", 0).commit();

        BearMg mg = start(BearMg.class);
        shadowOf(mg).clickMenuItem(R.id.menu_backup_refresh);
        // Beta exists only as a shadow-installed package, so its name shows that the refresh has
        // read the package manager.
        waitFor(() -> texts(mg, APPS, R.id.name).contains("Beta App"));
        List<String> names = texts(mg, APPS, R.id.name);
        assertTrue(names.toString(), names.indexOf("Alpha App") < names.indexOf("Beta App"));
        try (Cursor c = query(AppsProvider.contentUri, "PACKAGE_NAME=?", "com.example.alpha")) {
            assertEquals(1, c.getCount());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("APP_IS_LOCKED")));
            // 3000 is the byte length of alpha.apk, so the size must come from the file that
            // sourceDir points at.
            assertEquals(FormatUtils.formatSize(3000), c.getString(c.getColumnIndexOrThrow("APP_SIZE")));
        }

        ((EditText) mg.findViewById(R.id.app_search_edit)).setText("Bet");
        assertEquals(List.of("Beta App"), texts(mg, APPS, R.id.name));
        row(mg, APPS, "Beta App").performClick();
        idle();
        // The tap opens a dialog, and its Uninstall entry must start the system delete activity
        // for the package URI.
        click(mg.getString(R.string.uninstall));
        Intent intent = shadowOf(mg).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.beta", intent.getDataString());
    }

    /** Backup copies the APK, records it, reports the count and marks the row as backed up. */
    @Test
    public void backupCopiesRecordsAndMarksTheApp() throws Exception {
        // A real archive, because the backup copies the APK and must be able to read it.
        File apk = appApk("self.apk");
        insert(AppsProvider.contentUri, "PACKAGE_NAME", app.getPackageName(), "APP_NAME", "My Cleaner", "APP_VERSION", "1.3.7.6", "APP_APK_PATH", apk);
        TextView summary = backUp(start(BearMg.class), "My Cleaner");
        assertEquals("Backup completed(Success:1)", summary.getText().toString());
        File backup = new File(PackageHelper.getBackupDir(), "MyCleaner_1.3.7.6.apk");
        assertEquals(apk.length(), backup.length());
        try (Cursor c = query(BackupAppsProvider.contentUri, null)) {
            assertEquals(backup.getPath(), c.getString(c.getColumnIndexOrThrow("APP_APK_PATH")));
        }
        // The summary view lives in the screen, so its context is the BearMg activity.
        BearMg mg = (BearMg) summary.getContext();
        mg.findViewById(R.id.close_btn).performClick();
        // After the sheet closes, a freshly bound row of the backed-up app must show backed_logo.
        waitFor(() -> row(mg, APPS, "My Cleaner").findViewById(R.id.backed_logo).getVisibility() == View.VISIBLE);
    }

    /** On a table upgraded from database version 14, blocking an app's notifications is stored. */
    @Test
    public void upgradedAppTableStoresTheBlockFlag() {
        // Writes the database file by hand before the app opens it, so the app's first access
        // meets a version-14 file and must bring it up to date.
        File path = app.getDatabasePath("fastuninstaller");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The applist schema at version 14, with no BLOCK column; the later query reads BLOCK, so
        // the upgrade has to add it.
        db.execSQL("CREATE TABLE applist (_id INTEGER PRIMARY KEY, APP_NAME TEXT, PACKAGE_NAME TEXT, APP_VERSION TEXT, APP_SIZE TEXT, APP_SIZE_VALUE LONG, APP_LAST_MODI TEXT, APP_LAST_MODI_VALUE LONG, APP_IMAGE TEXT, APP_APK_PATH TEXT, APP_IS_PREINSTALL TEXT, APP_TYPE INTEGER, APP_UPDATE_TYPE INTEGER, IS_CLEAN_WHITE INTEGER, APP_IS_UNINSTALL INTEGER DEFAULT 0, APP_IS_LOCKED INTEGER DEFAULT 0, APP_IS_RECOMMENDED_LOCK INTEGER DEFAULT 0)");
        db.execSQL("INSERT INTO applist (PACKAGE_NAME, APP_NAME) VALUES ('com.example.alpha', 'Alpha App')");
        db.setVersion(14);
        db.close();
        NotificationQueries.setAppsBlocked(app, "com.example.alpha", 1);
        try (Cursor c = query(AppsProvider.contentUri, "PACKAGE_NAME=?", "com.example.alpha")) {
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("BLOCK")));
        }
    }

    /** Each drag on the app list is measured from its own start, so a new drag's first move is offered to the parent. */
    @Test
    public void appListOffersEachNewDragToTheParent() {
        // A one-element array so the anonymous parent can count how often it is asked to
        // intercept.
        int[] offered = {0};
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                offered[0]++;
                return false;
            }
        };
        ScrollDetectableListView list = new ScrollDetectableListView(app);
        parent.addView(list);
        // The first drag moves y from 100 to 500 and the second from 100 to 120. The parent must
        // be offered one move per drag, 2 in all.
        for (float[] drag : new float[][]{{100, 500}, {100, 120}}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, drag[0], 0));
            list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, drag[1], 0));
            list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, drag[1], 0));
        }
        assertEquals(2, offered[0]);
    }

    /** An app without an APK path counts as failed instead of crashing the batch. */
    @Test
    public void backupCountsMissingApkAsFailed() throws Exception {
        // APP_TYPE 1 and no APP_APK_PATH. The row still lists, and backing it up must report one
        // failure and no success.
        insert(AppsProvider.contentUri, "PACKAGE_NAME", "com.example.ghost", "APP_NAME", "Ghost", "APP_TYPE", 1);
        assertEquals("Backup completed(Success:0/Failed:1)", backUp(start(BearMg.class), "Ghost").getText().toString());
    }

    /** Cancel stops the batch: the running backup's result starts no further backup and no second summary. */
    @Test
    public void backupCancelStopsTheBatch() throws Exception {
        // 10 s a backup, so the cancel lands in the first one even on a busy machine.
        int delay = BackupTask.DEFAULT_DELAY_MS;
        BackupTask.DEFAULT_DELAY_MS = 20000;
        for (String name : new String[]{"One", "Two"}) {
            File apk = appApk(name + ".apk");
            insert(AppsProvider.contentUri, "PACKAGE_NAME", "com.example." + name, "APP_NAME", name, "APP_VERSION", "1.0", "APP_APK_PATH", apk);
            // A backup already present is not copied again but takes a simulated 10 s.
            new File(PackageHelper.getBackupDir()).mkdirs();
            Files.copy(apk.toPath(), new File(PackageHelper.getBackupDir(), name + "_1.0.apk").toPath());
        }
        BearMg mg = start(BearMg.class);
        waitFor(() -> texts(mg, APPS, R.id.name).size() == 2);
        // Selects both rows, so a single batch backs up two apps.
        shadowOf(mg).clickMenuItem(R.id.menu_backup_select_all);
        idle();
        mg.findViewById(R.id.action_backup_layout).performClick();
        idle();
        // Both views are captured before the cancel, so their final texts can be read once the
        // batch has stopped.
        TextView summary = mg.findViewById(R.id.complete_num);
        TextView progress = mg.findViewById(R.id.progress_text);
        // Clicking backup_view_btn and confirming its dialog cancels the batch while the first
        // backup is still running.
        mg.findViewById(R.id.backup_view_btn).performClick();
        confirm();
        // Gives the background backup real time to run. idle() then delivers whatever it posted to
        // the main thread.
        Thread.sleep(12000);
        idle();
        // Restored so later tests run with the normal delay.
        BackupTask.DEFAULT_DELAY_MS = delay;
        // Both apps count as failed, and progress never reaches 2/2, so no second backup started
        // after the cancel.
        assertEquals("Backup completed(Success:0/Failed:2)", summary.getText().toString());
        assertFalse(progress.getText().toString().contains("2/2"));
    }

    /** Lists newest first; Install opens the APK; Delete removes one version; delete-all the rest; leaving tells the app manager. */
    @Test
    public void backupHistoryInstallsAndDeletes() throws Exception {
        File v1 = backupRecord("1.0");
        File v2 = backupRecord("2.0");
        BearBH history = start(BearBH.class);
        // Version 2.0 must be listed before 1.0, with each version shown with a V prefix.
        assertEquals(List.of("V2.0", "V1.0"), texts(history, FILES, R.id.version));
        rows(history, FILES).get(0).performClick();
        click(history.getString(R.string.install));
        Intent install = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(v2), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Row 1 is still the older 1.0 record, so Delete must remove v1 only.
        rows(history, FILES).get(1).performClick();
        click(history.getString(R.string.delete));
        confirm();
        assertFalse(v1.exists());
        assertEquals(List.of("V2.0"), texts(history, FILES, R.id.version));

        // delete_all must remove the remaining file and row and then show empty_layout.
        shadowOf(history).clickMenuItem(R.id.delete_all);
        confirm();
        waitFor(() -> !v2.exists() && texts(history, FILES, R.id.version).isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_layout).getVisibility());
        // Registered only around finishScreens(), so the single counted event comes from leaving
        // the history screen.
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // Called early here; it clears the list, so the @After call finds nothing left to destroy.
        finishScreens();
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.events);
    }

    /** Lists the media store's large files, largest first; long-press deletes one, the delete button the ticked ones. */
    @Test
    public void largeFilesListsAndDeletes() throws Exception {
        // Real 10-byte files the screen can delete; their sizes differ from what the media rows
        // claim.
        File movie = file(Environment.getExternalStoragePublicDirectory("Movies"), "trip.mp4", 10);
        File archive = file(Environment.getExternalStoragePublicDirectory("Download"), "backup.zip", 10);
        // Columns are _data, _size and date_modified. 15 << 20 is 15 MiB and 12 << 20 is 12 MiB,
        // so trip.mp4 must come first.
        Media.rows = new Object[][]{{movie.getPath(), 15L << 20, 1500000000L}, {archive.getPath(), 12L << 20, 1500000000L}};
        // Registers Media under the "media" authority, so the screen's queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");

        FoxLF screen = start(FoxLF.class);
        waitFor(() -> rows(screen, FILES).size() == 2);
        // The screen must filter with a LIKE pattern on the external storage path, which Media
        // kept from the query.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "%", Media.args[0]);
        assertEquals(List.of("trip.mp4", "backup.zip"), texts(screen, FILES, R.id.name));
        // The label must come from the media row's 15 MiB, not from the 10-byte file.
        assertEquals(FormatUtils.formatSize(15L << 20), texts(screen, FILES, R.id.size).get(0));

        row(screen, FILES, "trip.mp4").performLongClick();
        confirm();
        // The long-press path shows two dialogs in a row before the file is deleted.
        confirm();
        waitFor(() -> !movie.exists() && rows(screen, FILES).size() == 1);
        // Ticks the remaining row. delete_btn then removes the ticked files after one
        // confirmation.
        row(screen, FILES, "backup.zip").findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        confirm();
        waitFor(() -> !archive.exists() && screen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    /** The manifest's package receiver adds, updates and marks the app row, and the app manager's list follows. */
    @Test
    public void packageReceiverKeepsTheAppTable() throws Exception {
        // The screen is open before the package appears, so the list must follow the receiver
        // without a manual refresh.
        BearMg mg = start(BearMg.class);
        File apk = file(app.getFilesDir(), "gamma.apk", 2048);
        install("com.example.gamma", "Gamma", apk);
        // The shadow package exists before the broadcast, so the receiver can read its label and
        // APK size.
        receive(Intent.ACTION_PACKAGE_ADDED);
        waitFor(() -> texts(mg, APPS, R.id.name).contains("Gamma"));
        try (Cursor c = query(AppsProvider.contentUri, "PACKAGE_NAME=?", "com.example.gamma")) {
            assertEquals(FormatUtils.formatSize(2048), c.getString(c.getColumnIndexOrThrow("APP_SIZE")));
            // 2048 is the length of gamma.apk, stored both as formatted text and as the raw value.
            assertEquals(2048, c.getLong(c.getColumnIndexOrThrow("APP_SIZE_VALUE")));
        }
        // The package stays installed in the shadow, so only the broadcast signals removal. The
        // row must remain and be flagged APP_IS_UNINSTALL 1.
        receive(Intent.ACTION_PACKAGE_REMOVED);
        waitFor(() -> !texts(mg, APPS, R.id.name).contains("Gamma"));
        try (Cursor c = query(AppsProvider.contentUri, "PACKAGE_NAME=?", "com.example.gamma")) {
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("APP_IS_UNINSTALL")));
        }
    }

    /** Hands the broadcast to the receiver of the manifest (Robolectric's sendBroadcast ignores data schemes). */
    private void receive(String action) throws Exception {
        // Always for com.example.gamma, the only package packageReceiverKeepsTheAppTable installs.
        Intent intent = new Intent(action, Uri.parse("package:com.example.gamma"));
        // Takes the first receiver that matches the action and package URI, then creates it by
        // reflection and calls onReceive on the test thread.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
    }

    /** Taps the app, picks Backup and returns the sheet's summary once it shows. */
    private static TextView backUp(BearMg mg, String name) throws Exception {
        // Waits until the background load lists the app before tapping its row.
        waitFor(() -> texts(mg, APPS, R.id.name).contains(name));
        row(mg, APPS, name).performClick();
        idle();
        click(mg.getString(R.string.backup));
        TextView summary = mg.findViewById(R.id.complete_num);
        // The summary stays empty while the backup runs and gets text when the batch ends.
        waitFor(() -> summary.length() > 0);
        return summary;
    }

    private File backupRecord(String version) throws Exception {
        // Places the file in the app's real backup directory, named as the app names its backups,
        // and records it with a BackupAppsProvider row.
        File apk = file(new File(PackageHelper.getBackupDir()), "Notes_" + version + ".apk", 100);
        insert(BackupAppsProvider.contentUri, "APP_NAME", "Notes", "PACKAGE_NAME", "com.example.notes", "APP_VERSION", version, "APP_APK_PATH", apk);
        return apk;
    }

    /** A copy of this app's own resource APK: a real archive the package manager can read. */
    private File appApk(String name) throws Exception {
        Properties config = new Properties();
        // Robolectric's test config names the resource APK built for this app. Copying it gives a
        // parseable archive without building one.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File copy = new File(app.getFilesDir(), name);
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), copy.toPath());
        return copy;
    }

    /**
     * EventBus finds onEvent by its name and parameter type, so the method must stay public with
     * this signature.
     */
    public static class Listener {
        int events;

        public void onEvent(BackupsChangedEvent event) {
            events++;
        }
    }

    /** The media store: answers every query with the test's rows and keeps the arguments. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets rows
         * before registering it and reads args afterwards.
         */
        static Object[][] rows;
        static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the last query's arguments are kept.
            args = selectionArgs;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_size", "date_modified"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    <T extends Activity> T start(Class<T> type) {
        // setup() brings the screen to resumed and visible. The controller is kept so
        // finishScreens() can destroy it.
        started.add(Robolectric.buildActivity(type).setup());
        return type.cast(started.get(started.size() - 1).get());
    }

    @After
    public void finishScreens() {
        for (ActivityController<?> controller : started) {
            // Pausing, stopping and destroying each screen in turn keeps screens and their work
            // from one test out of the next.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails the test after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the looper clock by 50 ms and runs whatever is due, so delayed posts
            // progress. The 10 ms sleep gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File file(File dir, String name, int length) throws Exception {
        dir.mkdirs();
        // Zero-filled and exactly length bytes long, so size assertions can compare against that
        // length.
        return Files.write(new File(dir, name).toPath(), new byte[length]).toFile();
    }

    void install(String pkg, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager reports this as the app label, which the list then shows as the
        // name.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as its String form, so numbers become digit strings and Files
            // become their path.
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        app.getContentResolver().insert(uri, values);
    }

    Cursor query(Uri uri, String selection, String... args) {
        Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
        // Moved to the first row, so callers read columns directly. Callers close it with
        // try-with-resources.
        c.moveToFirst();
        return c;
    }

    /** The list's rows (no headers, footers), freshly bound. */
    static List<View> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // Skips header and footer positions. getView with a null convertView binds a new row every
        // call, so texts follow the adapter's current data even before the ListView lays out
        // again.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static List<String> texts(Activity activity, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity, listId)) {
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static View row(Activity activity, int listId, String name) {
        // When the name is missing, indexOf gives -1 and get(-1) throws, failing the test at that
        // point.
        return rows(activity, listId).get(texts(activity, listId, R.id.name).indexOf(name));
    }

    /** Clicks the entry of the latest dialog that shows the text; confirm() clicks its positive button. */
    static void click(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // The matching text may sit inside a clickable row, so the loop climbs parents until one
        // accepts clicks.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void confirm() {
        // Expects the latest dialog to use the app's layout, which has btn_positive.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first view whose whole text equals the given text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
