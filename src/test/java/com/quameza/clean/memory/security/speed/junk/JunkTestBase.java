/*
 * Gives junk-cleaner Robolectric tests a mounted external storage backed by a temporary sdcard
 * folder. That folder is also the root for public directories, so files the tests write sit where
 * a device would keep them. setUpStorage runs before each test and must come before file(), which
 * resolves paths against the directory it sets. game() builds a bare installed package for tests
 * to register. waitFor alternates main-looper idling with short real sleeps, so work handed to
 * background threads can post its results back before the final check.
 */
package com.quameza.clean.memory.security.speed.junk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A mounted external storage whose public folders lie under it, as on a phone. */
public abstract class JunkTestBase {
    /**
     * Set again before each test; subclasses use it as their Context.
     */
    protected Application app;

    @Before
    public void setUpStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Animation frames advance the clock only as the test idles the looper.
        ShadowChoreographer.setPaused(true);
        // Without MEDIA_MOUNTED, Environment reports external storage as unavailable to the code
        // under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // Both roots point at the same folder, so a public directory such as Downloads resolves to
        // a child of the sdcard path.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
    }

    /** An installed app "Game" (com.example.game). */
    protected static PackageInfo game() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        game.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        return game;
    }

    /**
     * Writes a zero-filled file of the given size and creates missing folders; for example,
     * file("Download/a.apk", 1024) writes 1024 zero bytes at sdcard/Download/a.apk, and a size of
     * 0 gives an empty file.
     */
    protected static File file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Runs the main looper while the app's worker threads do their part. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of 100 ms looper time plus 10 ms real sleep, which is about 10 s
        // real and 100 s simulated before giving up.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails here instead of returning silently.
        assertTrue(done.getAsBoolean());
    }
}
