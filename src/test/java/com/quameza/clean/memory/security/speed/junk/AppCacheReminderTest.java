/*
 * Feeds package-added and package-removed broadcasts to NiUR and follows the reminder dialogs it
 * starts. An added package with an installer APK in Download leads to a reminder naming the app. A
 * removed package with leftover folders known to the install database leads to one showing their
 * size. Tapping Clean deletes the files and opens the cleaned dialog, and CacheSwitches reads its
 * switches from a JSON config in shared preferences, both on when none is stored.
 */
package com.quameza.clean.memory.security.speed.junk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.appcache.AppCacheCleanedDialog;
import com.quameza.clean.memory.security.speed.appcache.AppCacheRemindDialog;
import com.quameza.clean.memory.security.speed.appcache.AppCacheUtils;
import com.quameza.clean.memory.security.speed.appcache.CacheSwitches;
import com.quameza.clean.memory.security.speed.ptoer.NiUR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The installer-APK and leftover-files reminders of the package receiver, and their switches. */
@RunWith(RobolectricTestRunner.class)
public class AppCacheReminderTest extends JunkTestBase {

    private Intent nextStarted() throws InterruptedException {
        // peek leaves the intent in place while waiting; get then removes it, so the next call
        // sees the next start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the reminder, taps Clean and returns the dialog shown afterwards. */
    private Intent remindAndClean(Intent remind, String expectedText) throws InterruptedException {
        assertEquals(AppCacheRemindDialog.class.getName(), remind.getComponent().getClassName());
        AppCacheRemindDialog dialog = Robolectric.buildActivity(AppCacheRemindDialog.class, remind).setup().get();
        String text = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // A containment check, since only part of the message is fixed by the test.
        assertTrue(text, text.contains(expectedText));
        dialog.findViewById(R.id.clean_btn).performClick();
        return nextStarted();
    }

    @Test
    public void installerApkReminderDeletesTheApk() throws Exception {
        File apk = file("Download/game-1.0.apk", 5000);
        PackageInfo game = game();
        // The installed package points to a different file, so the 5000-byte download is not the
        // installed APK.
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = file("installed/base.apk", 10).getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        // Reading the downloaded file now yields the game's package info.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), game);

        new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // "Game" is the app label expected in the reminder text.
        Intent cleaned = remindAndClean(nextStarted(), "Game");
        assertFalse(apk.exists());
        assertEquals(AppCacheCleanedDialog.class.getName(), cleaned.getComponent().getClassName());
    }

    @Test
    public void leftoversReminderOnAFreshInstallDeletesTheShippedFolders() throws Exception {
        // No sync has run: the shipped database is put in place by the reminder itself.
        File leftover = file("WhatsApp/Media/a.jpg", 3000);
        // Belongs to a different folder and must survive the clean.
        File other = file("Telegram/b.jpg", 100);

        new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        Intent remind = nextStarted();
        // 3000 bytes is 2.93 KB, shown to one decimal as 2.9KB.
        assertEquals("2.9KB", remind.getStringExtra("cache_size"));
        remindAndClean(remind, "2.9KB");
        // The grandparent of a.jpg is the WhatsApp folder, so the whole folder tree is gone, not
        // just the file.
        assertFalse(leftover.getParentFile().getParentFile().exists());
        assertTrue(other.exists());
    }

    @Test
    public void leftoversReminderSkipsARowThatFailsToDecrypt() throws Exception {
        File leftover = file("WhatsApp/Media/a.jpg", 3000);
        // The shipped database is put in place first so the extra row can be added to it.
        AppCacheUtils.copyInstallDb(app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("install_pkgc.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("pkg", "com.whatsapp");
        // A second com.whatsapp row holding three arbitrary bytes; the reminder still reports
        // 2.9KB and cleans, so this row is skipped rather than ending the lookup.
        row.put("data", new byte[]{1, 2, 3});
        db.insert("pkgs", null, row);
        db.close();

        new NiUR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        Intent cleaned = remindAndClean(nextStarted(), "2.9KB");
        assertEquals(AppCacheCleanedDialog.class.getName(), cleaned.getComponent().getClassName());
        assertFalse(leftover.exists());
    }

    @Test
    public void switchesFollowTheLocalConfig() {
        // Both switches are on before any config is stored.
        assertTrue(CacheSwitches.isSwitchOn(app, 21) && CacheSwitches.isSwitchOn(app, 22));
        app.getSharedPreferences("fw_config", 0).edit()
                .putString("config_5", "{\"views\":[{\"id\":21,\"enabled\":false},{\"id\":22,\"enabled\":true}]}").commit();
        assertFalse(CacheSwitches.isSwitchOn(app, 21));
        assertTrue(CacheSwitches.isSwitchOn(app, 22));
    }
}
