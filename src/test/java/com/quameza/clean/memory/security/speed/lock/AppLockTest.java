package com.quameza.clean.memory.security.speed.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.CarrotPt;
import com.quameza.clean.memory.security.speed.animal.CarrotSt;
import com.quameza.clean.memory.security.speed.animal.CarrotUAG;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.device.WhiteListLoader;
import com.quameza.clean.memory.security.speed.event.LockSettingsChangedEvent;
import com.quameza.clean.memory.security.speed.model2.AppsDbEvent;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;
import com.quameza.clean.memory.security.speed.ptoes.AppLockService;

import haibison.android.lockpattern.utils.AlpSettings;
import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The jobs of the app lock (issue 9), one test each. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends LockTestBase {
    private static final int PATTERN = R.id.alp_42447968_view_lock_pattern;
    private static final int INFO = R.id.alp_42447968_textview_info;
    private static final List<LockPatternView.Cell> Z = Arrays.asList(LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2));

    private static Intent page(int target) {
        return new Intent().putExtra("PAGE_TARGET", target);
    }

    private void storePattern() {
        AlpSettings.Security.setPattern(app, LockPatternUtils.patternToSha1(Z).toCharArray());
    }

    @Test
    public void patternScreenSetsUpComparesAndChanges() {
        CarrotPt setup = start(CarrotPt.class, new Intent(CarrotPt.ACTION_SETUP));
        draw(setup.findViewById(PATTERN), 0, 1);
        assertEquals("Connect at least 4 dots. Try again.", text(setup.getWindow().getDecorView(), INFO));
        draw(setup.findViewById(PATTERN), 0, 1, 2, 5);
        assertEquals(setup.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), text(setup.getWindow().getDecorView(), INFO));
        draw(setup.findViewById(PATTERN), 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
        assertEquals(LockPatternUtils.patternToSha1(Z), new String(AlpSettings.Security.getPattern(app)));
        assertTrue(events.get(0) instanceof AppsDbEvent);

        CarrotPt compare = start(CarrotPt.class, new Intent(CarrotPt.ACTION_COMPARE_PATTERN)
                .putExtra(CarrotPt.EXTRA_PATTERN, AlpSettings.Security.getPattern(app))
                .putExtra(CarrotPt.EXTRA_PACKAGE_NAME, app.getPackageName()));
        draw(compare.findViewById(PATTERN), 0, 3, 6, 7);
        assertEquals("Try again", text(compare.getWindow().getDecorView(), INFO));
        assertFalse(compare.isFinishing());
        draw(compare.findViewById(PATTERN), 0, 1, 2, 5);
        assertTrue(compare.isFinishing());
        assertEquals(app.getPackageName(), ((PackageNameRecord) events.get(1)).name);

        CarrotPt change = start(CarrotPt.class, new Intent(CarrotPt.ACTION_CHANGE_PATTERN));
        draw(change.findViewById(PATTERN), 6, 7, 8, 5);
        draw(change.findViewById(PATTERN), 6, 7, 8, 5);
        assertEquals(LockPatternUtils.patternToSha1(Arrays.asList(LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(1, 2))), new String(AlpSettings.Security.getPattern(app)));
    }

    @Test
    public void appsLockerAsksForPatternAndAccessThenLocksTheTickedApps() throws Exception {
        installApps();
        BearSMg picker = start(BearSMg.class, page(2));
        waitFor(() -> names(picker).contains("Game"));
        assertTrue(((CheckBox) row(picker, "Mail").findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(picker, "Game").findViewById(R.id.checkbox)).isChecked());
        View lock = picker.findViewById(R.id.lock_btn_layout);
        lock.performClick();
        assertEquals(CarrotPt.ACTION_SETUP, shadowOf(picker).getNextStartedActivity().getAction());
        storePattern();
        lock.performClick();
        assertEquals(CarrotUAG.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        grantUsageAccess();
        lock.performClick();
        assertEquals(1, count("APP_IS_LOCKED=1 AND PACKAGE_NAME='com.example.mail'"));
        assertEquals(1, count("APP_IS_LOCKED=1"));

        BearSMg later = start(BearSMg.class, page(2));
        waitFor(() -> names(later).equals(List.of("Mail")));
        ((ListView) later.findViewById(R.id.file_manager_lv)).getAdapter().getView(0, null, null)
                .findViewById(R.id.btn_layout).performClick();
        waitFor(() -> names(later).equals(List.of("Game")));
        row(later, "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals(2, count("APP_IS_LOCKED=1"));
        assertEquals("Game locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ignoreListIsSkippedByTheBoost() throws Exception {
        installApps();
        BearSMg ignore = start(BearSMg.class, page(1));
        waitFor(() -> ignore.findViewById(R.id.file_manager_lv).getVisibility() == View.VISIBLE);
        shadowOf(ignore).clickMenuItem(R.id.action_add);
        waitFor(() -> names(ignore).contains("Game"));
        row(ignore, "Game").findViewById(R.id.app_option_layout).performClick();
        assertEquals("Game added to the ignore list", ShadowToast.getTextOfLatestToast());
        assertTrue(WhiteListLoader.loadWhiteList(app).contains("com.example.game"));
        row(ignore, "Game").findViewById(R.id.app_option_layout).performClick();
        assertFalse(WhiteListLoader.loadWhiteList(app).contains("com.example.game"));
    }

    @Test
    public void usageGuideTellsTheLockerWhetherAccessWasGranted() throws Exception {
        installApps();
        storePattern();
        BearSMg quitting = start(BearSMg.class, page(2));
        CarrotUAG guide = start(CarrotUAG.class, new Intent());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(quitting.isFinishing());

        BearSMg picker = start(BearSMg.class, page(2));
        waitFor(() -> names(picker).contains("Mail"));
        CarrotUAG granting = start(CarrotUAG.class, new Intent());
        granting.findViewById(R.id.lock_guide_btn_layout).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(granting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        grantUsageAccess();
        shadowOf(granting).receiveResult(settings.intent, 0, null);
        assertTrue(granting.isFinishing());
        waitFor(() -> count("APP_IS_LOCKED=1 AND PACKAGE_NAME='com.example.mail'") == 1);
        assertTrue(app.getSharedPreferences("CleanAndroid", 0).getBoolean("apps_locker_initialized", false));
    }

    @Test
    public void settingsChangePatternDelayAndTrack() {
        CarrotSt settings = start(CarrotSt.class, new Intent());
        settings.findViewById(R.id.change_pattern_it).performClick();
        assertEquals(CarrotPt.ACTION_CHANGE_PATTERN, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.delay_relock_item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(app).getLong("app_lock_delay_time", 0));
        assertEquals(FormatUtils.formatDelay(app, 30), text(settings.getWindow().getDecorView(), R.id.delay_relock_value));
        assertTrue(events.get(0) instanceof LockSettingsChangedEvent);
        settings.findViewById(R.id.hide_lock_switcher).performClick();
        assertTrue(FormatUtils.isHideLockTrack(app));
    }

    @Test
    public void lockServiceShowsTheOverlayOverALockedApp() throws Exception {
        installApps();
        storePattern();
        app.getContentResolver().update(com.quameza.clean.memory.security.speed.model.AppsProvider.contentUri,
                lockedValue(), "PACKAGE_NAME='com.example.game'", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("app_lock_delay_time", 30).commit();
        foreground("com.example.game");
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) service.get().getSystemService(WindowManager.class);
        waitFor(() -> windows(wm).size() == 1);
        View overlay = windows(wm).get(0);
        draw(overlay.findViewById(PATTERN), 0, 1, 2);
        waitFor(() -> overlay.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("Wrong pattern", text(overlay, R.id.error_text));

        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(windows(wm).isEmpty());
        waitFor(() -> windows(wm).size() == 1);
        draw(overlay.findViewById(PATTERN), 0, 1, 2, 5);
        waitFor(() -> windows(wm).isEmpty());
        assertEquals(app.getString(R.string.unlock_success_toast, FormatUtils.formatDelay(app, 30)), ShadowToast.getTextOfLatestToast());

        foreground("com.example.mail");
        pass(2000);
        foreground("com.example.game");
        pass(2000);
        assertTrue(windows(wm).isEmpty());

        Field field = AppLockService.class.getDeclaredField("monitorThread");
        field.setAccessible(true);
        Thread monitor = (Thread) field.get(service.get());
        service.destroy();
        monitor.join(3000);
        assertFalse(monitor.isAlive());
    }

    private static List<View> windows(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static android.content.ContentValues lockedValue() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("APP_IS_LOCKED", 1);
        return values;
    }

    @Test
    public void bootStartsTheLockService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
