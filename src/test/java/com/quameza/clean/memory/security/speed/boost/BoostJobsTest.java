/*
 * Drives the boost, cooler, result, shortcut, overheat-notification and charge-lock screens under
 * Robolectric. Behind them sit a faked activity manager and a CPU temperature file that the test
 * writes itself. The Device shadow reports each process's memory from pssKb and records kill
 * requests in killed; runningApps fills both, and cpuSensor points the temperature reader at its
 * file. Each test starts an activity, lets waitFor run the main looper and its clock until
 * background work has landed, and uses nextStarted to catch the screen it opens next. resetDevice
 * clears the shared static state before each test.
 */
package com.quameza.clean.memory.security.speed.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.os.Debug;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.basemodules.ad.task.ScheduledTask;
import com.fw.basemodules.utils.LockScreenUtils;
import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.activity.BoostShortCutActivity;
import com.quameza.clean.memory.security.speed.animal.ChargeReminderDialog;
import com.quameza.clean.memory.security.speed.animal.HorseBt;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.HorseJC;
import com.quameza.clean.memory.security.speed.animal.SheepSet;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.TemperatureReader;
import com.quameza.clean.memory.security.speed.event.StorageChangedEvent;
import com.quameza.clean.memory.security.speed.model.AppsProvider;
import com.quameza.clean.memory.security.speed.notification.OverheatNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * Memory boost, CPU cooler, result screen, desktop one-tap boost, overheat
 * notification and charge-lock prompt, on a device whose running apps and CPU sensor the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostJobsTest.Device.class)
public class BoostJobsTest {
    /**
     * Bytes in a mebibyte, so 70 * MIB is the 73,400,320 bytes expected from 40 + 20 + 10 MiB of
     * killable processes.
     */
    static final long MIB = 1024 * 1024;
    final Application app = RuntimeEnvironment.getApplication();

    /** The activity manager: memory per process id, and the packages it is asked to kill. */
    @Implements(ActivityManager.class)
    public static class Device extends ShadowActivityManager {
        /**
         * Static because Robolectric builds the shadow itself; keyed by pid, values in KB, filled
         * by runningApps and cleared by resetDevice.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        /**
         * Package names in the order the kill requests arrive; a package asked for twice would
         * appear twice and fail the size checks of the tests.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per requested pid, in the same order as the pids.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only otherPss is set, and it counts toward the total PSS of Debug.MemoryInfo, so
                // a pid's total equals its pssKb entry; unknown pids report 0.
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Implementation
        @Override
        protected synchronized void killBackgroundProcesses(String packageName) {
            // Records instead of killing, so the tests can assert which packages the boost chose.
            killed.add(packageName);
        }
    }

    @Before
    public void resetDevice() {
        // The shadow's collections are static and outlive each test; without clearing, an earlier
        // test's processes and kills would be counted again.
        Device.pssKb.clear();
        Device.killed.clear();
        // Resets the reader's static temperature so a reading from an earlier test does not
        // replace the sensor file of the next.
        TemperatureReader.currentTemp = 0;
    }

    /** Game (40 MiB + 20 MiB in "game:remote"), chat (10 MiB), keep (ignore list), a system app and this app. */
    void runningApps() {
        // Marks com.example.keep as ignored through the app's own provider, so it must be skipped
        // even though it runs as a cached process.
        ContentValues ignored = new ContentValues();
        ignored.put("PACKAGE_NAME", "com.example.keep");
        ignored.put("IS_CLEAN_WHITE", 1);
        app.getContentResolver().insert(AppsProvider.contentUri, ignored);
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // game runs as two processes of one package, so memory is summed per process while kills
        // are made per package.
        String[] names = {"com.example.game", "com.example.game:remote", "com.example.chat", "com.example.keep", "com.android.phone", app.getPackageName()};
        // KB per process in the same order; the three 8 MiB processes must not be counted, or the
        // 70 MiB total would change.
        int[] kb = {40 * 1024, 20 * 1024, 10 * 1024, 8192, 8192, 8192};
        for (int i = 0; i < names.length; i++) {
            // The part after ':' is dropped to get the owning package, so game:remote maps to
            // com.example.game.
            String pkg = names[i].split(":")[0];
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // FLAG_SYSTEM is the only difference between com.android.phone and the user apps, so
            // the expected totals show system apps are left out.
            info.applicationInfo.flags = pkg.startsWith("com.android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            // Index 5 is the app under test, which is not installed here, so the package manager's
            // existing entry for it stays in place.
            if (i < 5) {
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            // Pids run from 11 to 16, matching the pssKb keys put two lines later.
            RunningAppProcessInfo process = new RunningAppProcessInfo(names[i], 11 + i, new String[]{pkg});
            // Every process is marked cached, so importance alone excludes none of them.
            process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
            Device.pssKb.put(11 + i, kb[i]);
        }
        ((ShadowActivityManager) Shadow.extract(app.getSystemService(ActivityManager.class))).setProcesses(processes);
    }

    /** The CPU sensor file reads value; the reader's remembered sensor path points at it. */
    void cpuSensor(String value) throws Exception {
        File file = new File(app.getFilesDir(), "cpu_temp");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(value + "\n");
        }
        // commit() writes synchronously, so the path is stored before the activity under test
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", file.getPath()).commit();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen's startup
        // work has been posted when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) throws Exception {
        // A one-slot array lets the lambda hand out the intent it polled.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // and an intent is never seen twice.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper and its clock until the condition holds (at most 100 s of device time). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each step advances the clock by 50 ms, so 2000 steps make the 100 s limit; the condition
        // is checked first, so one that already holds returns at once.
        for (int step = 0; !condition.call(); step++) {
            if (step == 2000) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real sleep gives background threads time to post their results before the next
            // check.
            Thread.sleep(5);
        }
    }


    /** Counts and kills the user's apps by package (":remote" included), then opens the result; within the interval the result opens at once. */
    @Test
    public void boostsRunningAppsThenOpensResult() throws Exception {
        // Expected 70 MiB = game 40 + game:remote 20 + chat 10; keep (ignore list),
        // com.android.phone (system) and this app add nothing.
        runningApps();
        HorseBt screen = start(HorseBt.class, new Intent(app, HorseBt.class));
        Intent result = nextStarted(screen);
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_BOOST", result.getStringExtra("PAGE_FROM"));
        assertEquals(70 * MIB, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        assertEquals("70.0 MB", ((TextView) screen.findViewById(R.id.process_info)).getText().toString());
        // Kills may arrive after the result opens, so the test waits; two entries mean game was
        // asked once for its two processes.
        waitFor(() -> Device.killed.size() == 2);
        assertEquals(Set.of("com.example.game", "com.example.chat"), new HashSet<>(Device.killed));
        // Right after a boost shouldBoost is false, and the second visit below goes to the result
        // with 0 bytes freed.
        assertFalse(FormatUtils.shouldBoost(app));

        HorseBt again = start(HorseBt.class, new Intent(app, HorseBt.class));
        // The default of -1 makes the check fail if the extra is missing rather than pass on a
        // default of 0.
        assertEquals(0, nextStarted(again).getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
    }

    /** The boost notification names one package: only that one is boosted. */
    @Test
    public void notificationBoostsTheNamedPackage() throws Exception {
        runningApps();
        // The notification extras limit the boost to chat: 10 MiB and a single kill, though game
        // is also running.
        Intent intent = new Intent(app, HorseBt.class).putExtra("from_notification", "120")
                .putExtra("selected_package", "com.example.chat");
        Intent result = nextStarted(start(HorseBt.class, intent));
        assertEquals(10 * MIB, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        waitFor(() -> !Device.killed.isEmpty());
        assertEquals(List.of("com.example.chat"), Device.killed);
    }


    /** Shows the sensor's 52 °C in °F, drops it 3-4 degrees, stores the time, opens the result; within 2 min at once. */
    @Test
    public void coolsFromTheReadTemperatureThenOpensResult() throws Exception {
        // 52 °C is 125.6 °F, shown cut to "125℉"; after a drop of 3 or 4 degrees, 49 °C gives
        // 120.2 and 48 °C gives 118.4, hence the two accepted end values.
        cpuSensor("52");
        FormatUtils.setTemperatureUnit(app, 1);
        HorseCC screen = start(HorseCC.class, new Intent(app, HorseCC.class));
        TextView temperature = screen.findViewById(R.id.cooler_temperature);
        // The first reading appears asynchronously, so the test waits for it before catching the
        // result screen.
        waitFor(() -> "125℉".contentEquals(temperature.getText()));
        Intent result = nextStarted(screen);
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_COOLER", result.getStringExtra("PAGE_FROM"));
        assertTrue(temperature.getText().toString(), Set.of("120℉", "118℉").contains(temperature.getText().toString()));
        assertTrue(FormatUtils.getLastCpuCoolerTime(app) > 0);

        HorseCC again = start(HorseCC.class, new Intent(app, HorseCC.class));
        assertEquals("PAGE_COOLER", nextStarted(again).getStringExtra("PAGE_FROM"));
        // Opened again straight after a cooling run, the screen hands over to the result and
        // finishes itself.
        assertTrue(again.isFinishing());
    }

    /**
     * greenrobot EventBus finds subscriber methods named onEvent by their parameter type, so the
     * method must keep this name and stay public.
     */
    public static class Home {
        int refreshes;

        public void onEvent(StorageChangedEvent event) {
            refreshes++;
        }
    }

    /** After the animation: freed size and rows (no ad loads); a row opens its screen; leaving tells home to refresh. */
    @Test
    public void showsFreedSizeAndRowsThenTellsHome() throws Exception {
        Intent intent = new Intent(app, HorseBtF.class).putExtra("TOTAL_BOOSTED_MEMORY", 300 * MIB).putExtra("PAGE_FROM", "PAGE_BOOST");
        ActivityController<HorseBtF> controller = Robolectric.buildActivity(HorseBtF.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.clean_complete_lv);
        // The rows load after the animation, so the test waits until the adapter holds more than
        // its first entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("300 MB", ((TextView) controller.get().findViewById(R.id.clean_files_size)).getText().toString());
        List<String> titles = new ArrayList<>();
        // Position 0 is not an entry row, so titles are read from position 1; getView builds a
        // fresh row rather than reading the list's children.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.entry_title)).getText().toString());
        }
        assertEquals(List.of("Smart Charging Lock", "Ignore List", "Junk Clean", "Apps Locker"), titles);
        // Position 3 is Junk Clean, the third entry, which must open HorseJC.
        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(HorseJC.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        Home home = new Home();
        // Registered only now, so the count covers the leave event alone; unregistering right
        // after keeps later events out.
        EventBus.getDefault().register(home);
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(home);
        assertEquals(1, home.refreshes);
    }


    /** The desktop shortcut's screen boosts, tells how many apps and how much; its close button ends it. */
    @Test
    public void shortcutBoostsAndShowsTheDoneDialog() throws Exception {
        runningApps();
        // The intent is read back from the pinned shortcuts, so the test checks what a desktop tap
        // would send.
        FormatUtils.createShortcut(app);
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(BoostShortCutActivity.class.getName(), shortcut.getComponent().getClassName());

        BoostShortCutActivity screen = start(BoostShortCutActivity.class, shortcut);
        TextView size = screen.findViewById(R.id.clean_process_size);
        waitFor(() -> size.getVisibility() == View.VISIBLE);
        // "2 apps" counts packages, not the three killable processes; the text turns visible only
        // once the boost has ended.
        assertEquals("2 apps stopped, 70.0MB freed", size.getText().toString());
        assertEquals(Set.of("com.example.game", "com.example.chat"), new HashSet<>(Device.killed));

        screen.findViewById(R.id.clean_process_close_btn).performClick();
        assertTrue(screen.isFinishing());
    }


    /** At 62 °C notification 110 opens the cooler; twice a day at most, then the task gives up. */
    @Test
    public void hotCpuPostsTheCoolerNotificationTwiceADay() throws Exception {
        cpuSensor("62");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // One state per round, read once each task has left state 1.
        int[] states = new int[3];
        for (int i = 0; i < 3; i++) {
            ScheduledTask task = new ScheduledTask();
            task.state = 1;
            OverheatNotifier.showOverheatNotification(app, task, 1);
            // Five minutes of device time let any delayed step of the notifier run before the wait
            // for the state change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            waitFor(() -> task.state != 1);
            states[i] = task.state;
            if (i == 0) {
                Notification notification = shadowOf(manager).getNotification(110);
                assertNotNull(notification);
                assertEquals(HorseCC.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
                manager.cancelAll();
            }
        }
        // The first two rounds end in state 2; the third ends in 0.
        assertEquals("[2, 2, 0]", Arrays.toString(states));
        // All notifications were cancelled after round one, so the single one left must come from
        // round two, and round three posted nothing.
        assertEquals(1, shadowOf(manager).size());

        // A null task with 0 must return without throwing, since any exception fails the test.
        OverheatNotifier.showOverheatNotification(app, null, 0);
    }


    /** open_smart_lock shows the prompt; OK with the box ticked turns the lock screen on, as Settings shows. */
    @Test
    public void okWithTickedBoxTurnsTheLockScreenOn() throws Exception {
        // Restricted to this app's package so only its own receiver gets the action; idling the
        // looper delivers it.
        app.sendBroadcast(new Intent("open_smart_lock").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeReminderDialog.class.getName(), prompt.getComponent().getClassName());

        ChargeReminderDialog dialog = start(ChargeReminderDialog.class, prompt);
        // The checkbox is never clicked, so this relies on it starting ticked.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(LockScreenUtils.isLockScreenEnabled(app));

        // A fresh settings screen reads the stored state, so its checked box proves the setting
        // was saved, not just shown.
        SheepSet settings = start(SheepSet.class, new Intent(app, SheepSet.class));
        assertTrue(((CheckBox) settings.findViewById(R.id.lock_checkbox)).isChecked());
    }
}
