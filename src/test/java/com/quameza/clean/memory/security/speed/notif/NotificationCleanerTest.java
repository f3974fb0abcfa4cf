/*
 * Exercises the notification cleaner against a local NotificationRuleServer, which tearDown always
 * stops. Tests that need server answers start it with the application context and then read its
 * recorded requests, marks and per-package types. Rows are written straight into the app's content
 * providers with insert() and counted back with raw SQL selections. start() makes AsyncTasks run
 * inline and idles the main looper, so activities arrive fully loaded. waitFor covers work that
 * other threads post back. Tests that need control over async ordering replace the AsyncTask
 * executor after start().
 */
package com.quameza.clean.memory.security.speed.notif;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.*;

import com.fw.basemodules.utils.StringCodec;
import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;
import com.quameza.clean.memory.security.speed.c.PackageHelper;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.*;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.*;
import com.quameza.clean.memory.security.speed.notification.aggregation.request.*;
import com.quameza.clean.memory.security.speed.notification.aggregation.rule.*;

import a.a.a.a.ItemTouchHelperAdapter;
import a.a.a.a.SimpleItemTouchHelperCallback;
import localserver.NotificationRuleServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notification cleaner's jobs, on notifications, apps and rules the tests make. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private static final String PKG = "com.example.chat";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One server per test instance; it is stopped in tearDown even when a test never started it.
     */
    private final NotificationRuleServer server = new NotificationRuleServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void markTappedTwiceBeforeTheSaveBeginsSavesOnce() throws Exception {
        server.start(context);
        addRow(7, "Hello", 0);
        // start() runs this screen's loading inline before the executor is swapped below.
        TigerIf info = start(TigerIf.class, new Intent().putExtra("info", NotificationQueries.getAllNotifications(context).get(0)));
        java.util.List<Runnable> queued = new java.util.ArrayList<>();
        // Queues AsyncTask work instead of running it, so both taps happen before any save begins.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        info.findViewById(R.id.mark_spam_layout).performClick();
        info.findViewById(R.id.mark_spam_layout).performClick();
        // Runs the queued saves only now. A single row of type 2 shows that the second tap did not
        // save a second time.
        for (Runnable task : queued) task.run();
        idle();
        assertEquals(context.getString(R.string.mark_normal), ((TextView) info.findViewById(R.id.mark_spam)).getText().toString());
        assertEquals(1, count(NotificationProvider.contentUri, "type = 2"));
    }

    @Test
    public void settingsOpenedWithTheCleanerOffShowItOff() {
        // With the cleaner already off when the screen opens, the content stays hidden and the
        // status label reads off.
        NotificationUtils.setQuietNotifications(context, false);
        TigerBL settings = start(TigerBL.class, null);
        assertEquals(View.GONE, settings.findViewById(R.id.content_layout).getVisibility());
        assertEquals(context.getString(R.string.notification_switch_status_off),
                ((TextView) settings.findViewById(R.id.checkbox_status_tv)).getText().toString());
    }

    private void grantListenerAccess() {
        // Names the listener service in the secure setting that records granted
        // notification-listener access.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationMonitorService.class).flattenToString());
    }

    private void insert(Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        // Pairs alternate column and value, and every value is stored as text, so 1 becomes "1";
        // an odd number of arguments throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        context.getContentResolver().insert(uri, v);
    }

    private void addApp(String pkg, String name) {
        insert(AppsProvider.contentUri, "PACKAGE_NAME", pkg, "APP_NAME", name, "APP_TYPE", 1);
    }

    private void addRow(int nid, String title, int type) {
        // Time is 1000 plus the id, so higher ids are newer; for example, nid 2 gets time 1002,
        // the postTime its cached entry uses in the list test.
        insert(NotificationProvider.contentUri, "pkg", PKG, "nid", nid, "title", title, "time", 1000 + nid,
                "type", type, "block", 0, "appblock", 0);
    }

    private int count(Uri uri, String where) {
        // A null selection counts every row.
        Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (other threads post back to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s of wall time. The looper is idled between checks and once more after
        // success, so UI work posted by the final step is applied.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static void pressAndConfirm(Switch s) {
        // Marks the switch pressed, as a finger would, before clicking. The click opens a
        // confirmation dialog, and its positive button applies the change.
        s.setPressed(true);
        s.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Runs AsyncTask bodies inline on the calling thread, so loading finishes during setup;
        // tests that need to queue tasks override this after start().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A null intent is accepted, and Robolectric builds a default one.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private Notification notification(String title, int flags) {
        // A channel id and small icon are set so build() succeeds. Extra flags such as
        // FLAG_ONGOING_EVENT produce a notification the cleaner must leave in place.
        Notification n = new Notification.Builder(context, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText("World").build();
        n.flags |= flags;
        return n;
    }

    @Test
    public void homeTileOpensTheGuideWhichGetsAccessAndStartsTheCleaner() {
        Lion lion = start(Lion.class, null);
        // The first tap, before listener access exists, goes to the guide.
        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        Intent next = shadowOf(lion).getNextStartedActivity();
        assertStarted(TigerGd.class, next);

        TigerGd guide = start(TigerGd.class, next);
        guide.findViewById(R.id.btn_go).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        grantListenerAccess();
        // Access is granted before the result arrives, which is what lets the guide move on to
        // Tiger as a first use.
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent cleaner = shadowOf(guide).getNextStartedActivity();
        assertStarted(Tiger.class, cleaner);
        assertTrue(cleaner.getBooleanExtra("first_time_use_notification_clean", false));

        // With access in place, the home tile now skips the guide.
        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        assertStarted(Tiger.class, shadowOf(lion).getNextStartedActivity());
    }

    @Test
    public void clearableNotificationIsTakenClassifiedByTheServerAndKeptAsSpam() throws Exception {
        grantListenerAccess();
        addApp(PKG, "Chat");
        // The server will answer that id 7 from this package has type 2, the type these tests
        // treat as spam.
        server.setRule(PKG, 7, 2);
        server.start(context);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(service).addActiveNotification(PKG, 7, notification("Hello", 0));
        shadowOf(service).addActiveNotification(PKG, 8, notification("Playing", Notification.FLAG_ONGOING_EVENT));
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Connecting makes the service go through the active notifications; the test waits for
        // notification id 130, which it then reads as the summary.
        service.onListenerConnected();
        waitFor(() -> manager.getNotification(130) != null);

        assertEquals(1, service.getActiveNotifications().length); // the ongoing one stays
        assertEquals("Hello", NotificationQueries.getBlockedNotifications(context).get(0).title);
        assertEquals(1, server.requests.size());
        // The summary (MnNBR on the update broadcast) shows the count and opens Tiger.
        Notification summary = manager.getNotification(130);
        // The RemoteViews must be inflated to read the title text.
        TextView title = summary.contentView.apply(context, null).findViewById(R.id.title);
        assertEquals("1 junk notification", title.getText().toString());
        assertStarted(Tiger.class, shadowOf(summary.contentIntent).getSavedIntent());

        // A repost is classified by the rule kept from the server's answer, without asking again.
        shadowOf(service).addActiveNotification(PKG, 7, notification("Hello again", 0));
        // Only the repost of id 7 is handed to the listener, as the system would do on an update.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getId() == 7) service.onNotificationPosted(sbn);
        }
        waitFor(() -> "Hello again".equals(NotificationQueries.getAllNotifications(context).get(0).title));
        // Still one request, because the kept rule answered.
        assertEquals(1, server.requests.size());
        assertEquals(2, NotificationQueries.getAllNotifications(context).get(0).type);
    }

    private Tiger openList(int rows) {
        // Turns off the first-use flag, so Tiger opens straight onto the list.
        context.getSharedPreferences("CleanAndroid", 0).edit().putBoolean("first_time_use_notification_clean", false).commit();
        // One spam row of type 2 plus n ordinary rows; the spam shows as a single summary row.
        addRow(99, "Win a prize", 2);
        for (int i = 1; i <= rows; i++) addRow(i, "Message " + i, 0);
        return start(Tiger.class, null);
    }

    private static View row(RecyclerView list, String title) {
        // Only laid-out children are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void listShowsRowsTapOpensTheNotificationSwipeRemovesAndCleanClearsAll() {
        // What the listener service cached when it took "Message 2": its own content intent.
        NotificationEntry cached = new NotificationEntry();
        cached.postTime = 1002;
        cached.contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/m2")), PendingIntent.FLAG_IMMUTABLE);
        // A new static map, so entries from other tests do not stay in it.
        NotificationMonitorService.notificationCache = new HashMap<>();
        NotificationMonitorService.notificationCache.put(NotificationUtils.makeKey(PKG, 2), cached);
        Tiger tiger = openList(3);
        RecyclerView list = tiger.findViewById(R.id.notifications_list);
        assertEquals(4, list.getAdapter().getItemCount()); // the spam summary row and 3 notifications
        assertNotNull(row(list, context.getString(R.string.spam)));

        // Tapping fires the cached content intent, removes its cache entry and deletes the row.
        row(list, "Message 2").performClick();
        assertEquals("https://example.com/m2", shadowOf(tiger).getNextStartedActivity().getDataString());
        assertTrue(NotificationMonitorService.notificationCache.isEmpty());
        assertEquals(0, count(NotificationProvider.contentUri, "nid = 2"));

        // Lets the list rebind after the removal before Message 3 is looked up.
        idle();
        RecyclerView.ViewHolder swiped = list.getChildViewHolder(row(list, "Message 3"));
        // Calling onSwiped directly skips the drag gesture. END removes the row from the database
        // and the adapter, leaving the spam summary and Message 1.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter()).onSwiped(swiped, ItemTouchHelper.END);
        assertEquals(0, count(NotificationProvider.contentUri, "nid = 3"));
        assertEquals(2, list.getAdapter().getItemCount());

        idle();
        // Clean empties the table at once, and the result screen starts only after a delay.
        tiger.findViewById(R.id.clean_btn).performClick();
        assertEquals(0, count(NotificationProvider.contentUri, null));
        // 5 s of looper time covers that delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(tiger).getNextStartedActivity();
        assertStarted(HorseBtF.class, result);
        assertEquals("PAGE_NOTIFICATION_CLEAN", result.getStringExtra("PAGE_FROM"));
        // 2 matches the rows cleared: the one spam row and Message 1.
        assertEquals(2L, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
    }

    @Test
    public void cleanSlidesOutTheVisibleRowsWhenTheListIsScrolled() {
        Tiger tiger = openList(20);
        RecyclerView list = tiger.findViewById(R.id.notifications_list);
        // Scrolling to item 15 of 20 moves the first child away from position 0, as asserted next.
        list.scrollToPosition(15);
        idle();
        // Keeps the rows visible before cleaning, so each one can be checked for a slide-out
        // animation.
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        assertNotEquals(0, list.getChildAdapterPosition(rows[0]));
        tiger.findViewById(R.id.clean_btn).performClick();
        // Up to the exit sequence at 3000 ms and only its task, before a frame runs the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (View row : rows) assertNotNull(row.getAnimation());
    }

    @Test
    public void spamListShowsOnlySpamAndCleanRemovesOnlySpam() {
        addRow(1, "Lunch?", 0);
        addRow(2, "Win a prize", 2);
        addRow(3, "Cheap pills", 2);
        TigerBk spam = start(TigerBk.class, null);
        // Only the two type 2 rows are listed, and the reminder is shown.
        assertEquals(2, ((RecyclerView) spam.findViewById(R.id.notifications_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, spam.findViewById(R.id.reminder_layout).getVisibility());

        spam.findViewById(R.id.clean_btn).performClick();
        // Clean deletes spam only; the single ordinary row stays.
        assertEquals(0, count(NotificationProvider.contentUri, "type = 2"));
        assertEquals(1, count(NotificationProvider.contentUri, null));
    }

    @Test
    public void detailsBlockAndMarkSpamAreSavedAndSentToTheRuleServer() throws Exception {
        server.start(context);
        addRow(7, "Hello", 0);
        NotificationEntry item = NotificationQueries.getAllNotifications(context).get(0);
        TigerIf info = start(TigerIf.class, new Intent().putExtra("info", item));

        // A confirmed block saves a level-0 entry for id 7, flags the row as blocked and sends a
        // mark from another thread, so waitFor is used.
        pressAndConfirm((Switch) info.findViewById(R.id.block_switchbox));
        assertEquals(1, count(NotificationBlackProvider.contentUri, "nid = 7 AND blocklevel = 0"));
        assertEquals(1, count(NotificationProvider.contentUri, "block = 1"));
        waitFor(() -> server.marks.size() == 1);
        // Compared as a whole string, so key order and values must both match.
        assertEquals("{\"pkg\":\"" + PKG + "\",\"nid\":7,\"type\":2,\"value\":2}", server.marks.get(0).toString());

        // Dismissing the guide saves nothing and puts the switch back.
        Switch blockAll = info.findViewById(R.id.blockall_switchbox);
        blockAll.setPressed(true);
        blockAll.performClick();
        // Cancelling the dialog instead of confirming leaves the switch off and writes no level-1
        // row.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(blockAll.isChecked());
        assertEquals(0, count(NotificationBlackProvider.contentUri, "blocklevel = 1"));

        // Marking saves off the main thread. Afterwards the label offers mark normal, a custom
        // rule of type 2 is stored, and the server records the type.
        info.findViewById(R.id.mark_spam_layout).performClick();
        waitFor(() -> count(NotificationProvider.contentUri, "type = 2") == 1);
        assertEquals(context.getString(R.string.mark_normal), ((TextView) info.findViewById(R.id.mark_spam)).getText().toString());
        assertEquals(1, count(RuleProvider.customRuleUri, "nid = 7 AND type = 2"));
        assertEquals(2, server.typeOf(PKG, 7));
    }

    @Test
    public void settingsSearchOpensAnAppAndTheSwitchTurnsTheCleanerOff() {
        addApp(PKG, "Chat");
        addApp("com.example.mail", "Mail");
        addRow(1, "Lunch?", 0);
        TigerBL settings = start(TigerBL.class, null);
        ListView apps = settings.findViewById(R.id.file_manager_lv);
        ((EditText) settings.findViewById(R.id.app_search_edit)).setText("mai");
        assertEquals(1, apps.getAdapter().getCount());
        // populateItems lays out the ListView, so getChildAt returns a real row.
        shadowOf(apps).populateItems();
        apps.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertStarted(AppNotifyPermissionInfoActivity.class, next);
        assertEquals("com.example.mail", next.getStringExtra("pkg"));

        // Turning the main switch off also clears the stored notifications.
        settings.findViewById(R.id.checkbox).performClick();
        assertFalse(NotificationUtils.isQuietNotifications(context));
        assertEquals(0, count(NotificationProvider.contentUri, null));
    }

    @Test
    public void perAppCollectionOffIsSavedAndSentWithItsPackage() throws Exception {
        server.start(context);
        addApp(PKG, "Chat");
        AppNotifyPermissionInfoActivity screen = start(AppNotifyPermissionInfoActivity.class,
                new Intent().putExtra("pkg", PKG).putExtra("name", "Chat"));
        // Turning collection off for the package is stored locally and sent to the server as a
        // single mark.
        pressAndConfirm((Switch) screen.findViewById(R.id.block_switchbox));
        assertFalse(PackageHelper.isNotificationAllowed(context, PKG));
        waitFor(() -> server.marks.size() == 1);
        assertEquals("{\"pkg\":\"" + PKG + "\",\"type\":4,\"value\":1}", server.marks.get(0).toString());
    }

    @Test
    public void configMarkRuleSyncAndWhiteListGoThroughTheLocalServer() throws Exception {
        // The white list is filled before start, so the server can answer with it.
        server.whiteList.add("com.whatsapp");
        server.start(context);
        // Run directly on the test thread, so switch_on is stored before the check.
        new NotificationAccessRunnable(context).run();
        assertEquals(1, context.getSharedPreferences("notification", 0).getInt("switch_on", 0));

        JSONObject mark = new JSONObject().put("pkg", PKG).put("nid", 7).put("type", 1).put("value", 2);
        // execute() returns 0 once the server takes the mark.
        assertEquals(0, new MarkRequest(context, mark).execute());
        // Syncing rules for the package stores a rule for id 7 whose parsed type is 2.
        RuleSync.syncRules(context, 1, RuleSync.buildPackageRequest(Collections.singleton(PKG)));
        Cursor rules = context.getContentResolver().query(RuleProvider.ruleUri, null, "nid = 7", null, null);
        assertTrue(rules.moveToFirst());
        assertEquals(2, RuleParser.parseType(rules.getString(rules.getColumnIndexOrThrow("rule"))));
        rules.close();

        // The reply comes back encoded; once decoded it is JSON whose data.list holds the
        // white-listed package.
        String whiteList = StringCodec.decode((String) new WhiteListRequest(context).execute(), -15);
        assertEquals("com.whatsapp", new JSONObject(whiteList).getJSONObject("data").getJSONArray("list").getString(0));
    }
}
