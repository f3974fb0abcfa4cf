package com.quameza.clean.memory.security.speed.boost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quameza.clean.memory.security.speed.device.TemperatureReader;
import com.quameza.clean.memory.security.speed.model.AppsProvider;

import org.junit.After;
import org.junit.Before;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The device the boost tests run on: its running apps with their memory, its CPU sensor, and started screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestBase.Device.class)
abstract class BoostTestBase {
    static final long MIB = 1024 * 1024;
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The activity manager of the test's device: memory per process and the packages it was asked to kill. */
    @Implements(ActivityManager.class)
    public static class Device extends ShadowActivityManager {
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            synchronized (killed) {
                killed.add(packageName);
            }
        }
    }

    @Before
    public void resetDevice() {
        Device.pssKb.clear();
        Device.killed.clear();
        TemperatureReader.currentTemp = 0;
    }

    @After
    public void finishScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Running: com.example.game (40 MiB, and 20 MiB more in its ":remote" process), com.example.chat
     * (10 MiB), com.example.keep (8 MiB, on the ignore list), the system app com.android.phone and this app.
     */
    void runningApps() {
        install("com.example.game", 0);
        install("com.example.chat", 0);
        install("com.example.keep", 0);
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        ContentValues ignored = new ContentValues();
        ignored.put("PACKAGE_NAME", "com.example.keep");
        ignored.put("APP_NAME", "Keep");
        ignored.put("IS_CLEAN_WHITE", 1);
        app.getContentResolver().insert(AppsProvider.contentUri, ignored);
        ShadowActivityManager am = Shadow.extract(app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setProcesses(Arrays.asList(
                process(11, "com.example.game", 40 * 1024),
                process(12, "com.example.game:remote", 20 * 1024),
                process(13, "com.example.chat", 10 * 1024),
                process(14, "com.example.keep", 8 * 1024),
                process(15, "com.android.phone", 8 * 1024),
                process(16, app.getPackageName(), 8 * 1024)));
    }

    private ActivityManager.RunningAppProcessInfo process(int pid, String name, int kb) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name.split(":")[0]});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Device.pssKb.put(pid, kb);
        return info;
    }

    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The CPU sensor file of the device reads the given value (the reader's remembered sensor path points at it). */
    void cpuSensor(String value) throws Exception {
        File file = new File(app.getFilesDir(), "cpu_temp");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(value + "\n");
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cpu_temp_file_path", file.getPath()).commit();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The next screen the activity starts, waiting while its work and animations run. */
    static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 100 s of device time; background tasks run meanwhile. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int step = 0; !condition.call(); step++) {
            if (step == 2000) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
