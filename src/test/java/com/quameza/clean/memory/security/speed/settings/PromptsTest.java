/*
 * Drives three user-facing prompts through Robolectric activities and shadows. The first is the
 * rating dialog reached after repeated cleans, the second is the update check against a local
 * UpdateServer, and the third is the ongoing tool notification. Results are read from shared
 * preferences, from the latest shown dialog, or from the next activity recorded as started on the
 * host or application shadow. Each assertion therefore depends on the step before it having
 * started exactly one activity. The helpers rate, check, shown and tap wrap the repeated dialog
 * and notification plumbing.
 */
package com.quameza.clean.memory.security.speed.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.*;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;
import com.quameza.clean.memory.security.speed.device.FlashController;
import com.quameza.clean.memory.security.speed.device.UpdateDialogHelper;
import com.quameza.clean.memory.security.speed.ptoer.NotificationShortcuts;
import com.quameza.clean.memory.security.speed.traffic.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import localserver.UpdateServer;

/** The rating prompt, the daily update check and the tool notification. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    /**
     * The application is shared by every helper, so preferences and started-activity records carry
     * over between steps of one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Casts without checking, so a wrong id fails with a ClassCastException or
     * NullPointerException rather than a clean assertion message.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The surrounding asserts require the dialog to close by itself as soon as the rating bar
     * changes, with no confirm button involved.
     */
    private static void rate(Activity host, float stars) {
        UpdateDialogHelper.newInstance(host).showRatingDialog(false, 0L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.raingbar)).setRating(stars);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cleansLeadToTheRatingWhichMailsOrOpensTheStoreAndThenStops() {
        // Each result screen reports 5L << 20 = 5,242,880 bytes from a clean, and three of them
        // must raise the counter to exactly 3.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(HorseBtF.class, new Intent().putExtra("TOTAL_BOOSTED_MEMORY", 5L << 20)
                    .putExtra("PAGE_FROM", "PAGE_CLEAN")).setup();
        }
        // The "sort" preferences file holds the clean counter that is checked again at the end.
        SharedPreferences sort = app.getSharedPreferences("sort", 0);
        assertEquals(3, sort.getInt("clean_times", 0));
        Activity host = Robolectric.buildActivity(SheepAbout.class).setup().get();
        // With three cleans recorded, the restart check must show the rating dialog, whose title
        // begins with "5.0".
        UpdateDialogHelper.newInstance(host).checkRatingOnRestart();
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.title).startsWith("5.0"));
        // A three-star rating leads to a feedback mail rather than the store.
        rate(host, 3);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail subject carries the app's version name, the same string the about screen shows.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.3.7.6"));
        // After a low rating, shouldShowRating reports false, so the prompt is not offered again.
        assertFalse(UpdateDialogHelper.newInstance(host).shouldShowRating());
        // Opening the dialog directly still works, and five stars send the user to this package's
        // store page.
        rate(host, 5);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
        // After the store rating, the counter holds 2000 rather than 3.
        assertEquals(2000, sort.getInt("clean_times", 0));
    }

    /** Starts Lion (which runs the update check) and returns the update dialog it shows, if any. */
    private Dialog check(UpdateServer server, int expectedChecks) throws Exception {
        // Starting Lion triggers the update request off the main thread, so the loop below has to
        // poll.
        Robolectric.buildActivity(Lion.class).setup();
        Dialog d = null;
        // Polls up to 100 times at 50 ms each, about 5 seconds, until a PromptDialog is showing
        // and the server has counted expectedChecks requests. When no dialog is expected, the loop
        // runs the full time.
        for (int i = 0; i < 100 && (d == null || !d.isShowing() || server.getCheckCount() < expectedChecks); i++) {
            Thread.sleep(50);
            // Runs the main-thread work posted by the response handler, which is where the dialog
            // gets shown.
            ShadowLooper.idleMainLooper();
            // Only a PromptDialog counts; any other latest dialog is treated as none.
            d = ShadowDialog.getLatestDialog() instanceof PromptDialog ? ShadowDialog.getLatestDialog() : null;
        }
        // Exactly expectedChecks requests must have arrived, so one Lion start makes at most one
        // new request.
        assertEquals(expectedChecks, server.getCheckCount());
        // Returns null when no update dialog ended up showing.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void dailyCheckDownloadsOnlyANewerUpdateAndInstallsIt() throws Exception {
        UpdateServer server = new UpdateServer();
        server.start(app);
        try {
            byte[] apk = "new version's apk".getBytes("UTF-8");
            // This first offer has version code 1 and must not count as newer, so no dialog
            // appears and nothing is downloaded.
            server.offer("1.3.7.6", 1, "5.2 MB", "2024-05-01", "Same", apk, false);
            assertNull(check(server, 1));
            // The absence of the install path key proves no download took place.
            assertFalse(app.getSharedPreferences("CleanAndroid", 0).contains("NEW_VERSION_INSTALL_PATH"));

            // Version code 2 is newer, so the next Lion start must fetch it and show the dialog.
            server.offer("2.0", 2, "5.2 MB", "2024-05-01", "Faster cleaning", apk, false);
            Dialog dialog = check(server, 2);
            // Name, size and time lines are built from string resources formatted with the offered
            // values.
            assertEquals(app.getString(R.string.app_name) + " 2.0", text(dialog, R.id.update_version_name));
            assertEquals(app.getString(R.string.update_size, "5.2 MB"), text(dialog, R.id.update_version_size));
            assertEquals(app.getString(R.string.update_time, "2024-05-01"), text(dialog, R.id.update_update_time));
            assertEquals("Faster cleaning", text(dialog, R.id.update_what_new));
            // The failed button hands the APK's address on the server to another activity.
            dialog.findViewById(R.id.update_failed_btn).performClick();
            assertEquals(server.getBaseUrl() + "update/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
            // The update button starts an install intent with the package-archive MIME type.
            dialog.findViewById(R.id.update_update_btn).performClick();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The download location comes from the stored install path, which exists only after a
            // successful download.
            File downloaded = new File(app.getSharedPreferences("CleanAndroid", 0).getString("NEW_VERSION_INSTALL_PATH", ""));
            // The Uri must come from FileProvider with authority package name plus
            // ".fileprovider", so the provider's paths must cover the download directory.
            assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", downloaded), install.getData());
            // The stored file holds exactly the bytes the server offered.
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
            // A further Lion start makes no new request and shows no dialog: the count stays at 2.
            assertNull(check(server, 2));
        } finally {
            server.stop();
        }
    }

    private View shown() {
        // Notification id 1001 must exist and carry FLAG_ONGOING_EVENT.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the RemoteViews into a fresh FrameLayout, so every call reflects the most
        // recently posted notification.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private String tap(int id) {
        // Clicks a freshly inflated view, then idles the main looper so posted work runs. Returns
        // the started class name, or null when nothing was started.
        shown().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void toolNotificationOpensTheToolsAndTogglesTheTorch() {
        NotificationShortcuts.showNotification(app, false);
        assertEquals(Lion.class.getName(), tap(R.id.main_action));
        assertEquals(HorseBt.class.getName(), tap(R.id.boost_action));
        assertEquals(HorseJC.class.getName(), tap(R.id.clean_action));
        assertEquals(HorseCC.class.getName(), tap(R.id.cpu_cooler_action));
        FlashController flash = FlashController.getInstance(app);
        // Setting the public field directly makes the controller treat the test device as having a
        // flash.
        flash.hasFlash = true;
        // The torch label must use this colour while the torch is on and a different one once it
        // is off.
        int on = app.getColor(R.color.notify_text_selected_color);
        tap(R.id.torch_action);
        assertTrue(flash.isTorchOn());
        assertEquals(on, ((TextView) shown().findViewById(R.id.torch_action_text)).getCurrentTextColor());
        tap(R.id.torch_action);
        assertFalse(flash.isTorchOn());
        assertNotEquals(on, ((TextView) shown().findViewById(R.id.torch_action_text)).getCurrentTextColor());
    }
}
