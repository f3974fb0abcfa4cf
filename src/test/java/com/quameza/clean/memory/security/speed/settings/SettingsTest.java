package com.quameza.clean.memory.security.speed.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fw.si.core.ModeSettings;
import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.SheepAbout;
import com.quameza.clean.memory.security.speed.animal.SheepSet;
import com.quameza.clean.memory.security.speed.animal.SheepSwSet;
import com.quameza.clean.memory.security.speed.device.FormatUtils;
import com.quameza.clean.memory.security.speed.theme.ThemeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1 and 2 of issue 5: the settings rows and the theme colour. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static SheepSet open() {
        return Robolectric.buildActivity(SheepSet.class).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void eachRowChangesItsSettingAndKeepsItOnReopen() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SheepSet set = open();
        CheckBox tool = set.findViewById(R.id.notification_toggle_checkbox);
        assertTrue(tool.isChecked());
        tool.performClick();
        assertNull(shadowOf(nm).getNotification(1001));
        tool.performClick();
        assertNotNull(shadowOf(nm).getNotification(1001));
        tool.performClick();
        set.findViewById(R.id.boost_reminder_switcher).performClick();
        set.findViewById(R.id.junk_reminder_switcher).performClick();
        set.findViewById(R.id.temp_unit_switch_layout).performClick();
        set.findViewById(R.id.one_tap_boost_button).performClick();
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        SheepSet again = open();
        assertFalse(checked(again, R.id.notification_toggle_checkbox));
        assertFalse(FormatUtils.isNotificationToggleOn(app));
        assertFalse(checked(again, R.id.boost_reminder_switcher));
        assertFalse(checked(again, R.id.junk_reminder_switcher));
        assertFalse(FormatUtils.isJunkReminderEnabled(app));
        HorseCC cooler = Robolectric.buildActivity(HorseCC.class).setup().get();
        assertTrue(((TextView) cooler.findViewById(R.id.cooler_temperature)).getText().toString().endsWith("℉"));
    }

    @Test
    public void swipeTriggerMethodDialogStoresTheMode() {
        SheepSwSet sw = Robolectric.buildActivity(SheepSwSet.class, new Intent().putExtra("mode", 2)).setup().get();
        sw.findViewById(R.id.swipe_switcher).performClick();
        assertTrue(checked(Robolectric.buildActivity(SheepSwSet.class).setup().get(), R.id.swipe_switcher));
        sw.findViewById(R.id.trigger_method).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.method_layout_2).performClick();
        assertEquals(1, ModeSettings.getInstance().getMode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeColourIsStoredAndOpenScreensRedrawOnce() {
        final List<Activity> created = new ArrayList<>();
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (p, m, args) -> {
                    if (m.getName().equals("onActivityCreated") && args[0] instanceof SheepAbout) created.add((Activity) args[0]);
                    return null;
                }));
        ActivityController<SheepAbout> about = Robolectric.buildActivity(SheepAbout.class).setup();
        about.pause();
        SheepSet set = open();
        set.findViewById(R.id.switch_theme_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.royal_blue_item).performClick();
        int blue = app.getColor(R.color.royal_blue);
        assertEquals(blue, ThemeStore.getThemeColor(app));
        assertEquals(app.getString(R.string.royal_blue), ((TextView) set.findViewById(R.id.theme_name)).getText());

        about.resume();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(2, created.size());
        Activity redrawn = created.get(1);
        assertEquals(blue, ((ColorDrawable) redrawn.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}
