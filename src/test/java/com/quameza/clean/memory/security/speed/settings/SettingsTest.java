/*
 * Covers the settings screens. Toggles must persist across recreated activities, a theme change
 * must recreate a paused screen once, and a language pick must restart the home. The about
 * screen's mail and link intents are checked, and the device-info cards must fill from a sticky
 * battery broadcast. Most checks reopen an activity with open, so state is read back from storage
 * rather than from the instance that changed it.
 */
package com.quameza.clean.memory.security.speed.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import com.fw.si.core.ModeSettings;
import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;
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
import java.util.*;

/** Settings rows, theme colour, language, about and device info. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume; a null intent is accepted and gives the
     * activity no extras.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids inside the toolbar are found as well.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void eachRowChangesItsSettingAndKeepsItOnReopen() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        SheepSet set = open(SheepSet.class, null);
        View tool = set.findViewById(R.id.notification_toggle_checkbox);
        // The first click removes notification 1001 and the second brings it back. The third click
        // turns it off again for the reopen checks below.
        tool.performClick();
        assertNull(shadowOf(nm).getNotification(1001));
        tool.performClick();
        assertNotNull(shadowOf(nm).getNotification(1001));
        tool.performClick();
        // One click each turns the two reminders off, switches the temperature unit, and pins the
        // one-tap boost shortcut.
        for (int id : new int[]{R.id.boost_reminder_switcher, R.id.junk_reminder_switcher, R.id.temp_unit_switch_layout,
                R.id.one_tap_boost_button}) {
            set.findViewById(id).performClick();
        }
        // Exactly one shortcut must be pinned.
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        SheepSet again = open(SheepSet.class, null);
        // Both the reopened checkbox and the stored FormatUtils flag must be off.
        assertFalse(checked(again, R.id.notification_toggle_checkbox) || FormatUtils.isNotificationToggleOn(app));
        assertFalse(checked(again, R.id.boost_reminder_switcher));
        assertFalse(checked(again, R.id.junk_reminder_switcher) || FormatUtils.isJunkReminderEnabled(app));
        // The unit switch leaves HorseCC showing its temperature in Fahrenheit.
        assertTrue(text(open(HorseCC.class, null), R.id.cooler_temperature).endsWith("℉"));

        SheepSwSet sw = open(SheepSwSet.class, new Intent().putExtra("mode", 2));
        sw.findViewById(R.id.swipe_switcher).performClick();
        // A fresh SheepSwSet without extras must read the stored switch state back as checked.
        assertTrue(checked(open(SheepSwSet.class, null), R.id.swipe_switcher));
        sw.findViewById(R.id.trigger_method).performClick();
        // Choosing the second method layout must store mode 1 in the ModeSettings singleton.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_layout_2).performClick();
        assertEquals(1, ModeSettings.getInstance().getMode());
    }

    @Test
    public void themeColourIsStoredAndOpenScreensRedrawOnce() {
        List<Activity> created = new ArrayList<>();
        // A dynamic proxy implements the callback interface and records each SheepAbout as it is
        // created. Every other callback is ignored by returning null, which suits their void
        // returns.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (p, m, a) -> {
                    if (m.getName().equals("onActivityCreated") && a[0] instanceof SheepAbout) created.add((Activity) a[0]);
                    return null;
                }));
        // The about screen is created and then paused, so it is the first recorded instance and
        // sits in the background during the theme change.
        ActivityController<SheepAbout> about = Robolectric.buildActivity(SheepAbout.class).setup().pause();
        SheepSet set = open(SheepSet.class, null);
        set.findViewById(R.id.switch_theme_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.royal_blue_item).performClick();
        int blue = app.getColor(R.color.royal_blue);
        assertEquals(blue, ThemeStore.getThemeColor(app));
        assertEquals(app.getString(R.string.royal_blue), text(set, R.id.theme_name));
        // Resuming it and idling the looper twice lets the paused screen apply the new theme.
        // Exactly two creations mean it was recreated once.
        about.resume();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(2, created.size());
        // The recreated instance, not the first one, must paint its toolbar royal blue.
        assertEquals(blue, ((ColorDrawable) created.get(1).findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndRestartsTheHome() {
        // Lion is opened first so the test can see it finished and started anew after the language
        // change.
        Lion lion = open(Lion.class, null);
        SheepLSet lang = open(SheepLSet.class, null);
        ListView list = lang.findViewById(R.id.language_lv);
        // The names and locale arrays must both match the adapter count, so each row has a locale.
        assertEquals(app.getResources().getStringArray(R.array.countries).length, list.getAdapter().getCount());
        assertEquals(list.getAdapter().getCount(), app.getResources().getStringArray(R.array.language_locale).length);
        // Taps the row at position 1; the final assertion expects that row to select Spanish for
        // Spain.
        list.getAdapter().getView(1, null, list).performClick();
        // The language screen returns to settings by starting SheepSet with a new intent.
        Intent back = shadowOf(lang).getNextStartedActivity();
        assertEquals(SheepSet.class.getName(), back.getComponent().getClassName());
        // Pressing back on that settings instance finishes the old Lion and starts a new one.
        open(SheepSet.class, back).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(lion.isFinishing());
        assertEquals(Lion.class.getName(), shadowOf(lion).getNextStartedActivity().getComponent().getClassName());
        // A newly created activity's configuration carries the stored locale.
        assertEquals(new Locale("es", "ES"), open(SheepAbout.class, null).getResources().getConfiguration().locale);
    }

    @Test
    public void aboutShowsVersionAndOpensMailAndLinks() {
        SheepAbout about = open(SheepAbout.class, null);
        assertEquals(app.getString(R.string.app_name) + " V1.3.7.6", text(about, R.id.version));
        about.findViewById(R.id.feedback).performClick();
        assertEquals("mailto", shadowOf(about).getNextStartedActivity().getData().getScheme());
        TextView terms = about.findViewById(R.id.id_terms_privacy);
        // The terms text must hold exactly two clickable spans.
        ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(terms);
            Intent web = shadowOf(about).getNextStartedActivity();
            // Each span must open an http or https address with ACTION_VIEW.
            assertTrue(Intent.ACTION_VIEW.equals(web.getAction()) && web.getDataString().startsWith("http"));
        }
    }

    @Test
    public void deviceInfoCardsFillWithFiguresAndIcons() throws Exception {
        // Level 87 out of scale 100 gives 87%. Temperature 312 is in tenths of a degree, so 31.2
        // °C shows as 31°C, and 31.2 × 9 / 5 + 32 = 88.16 shows as 88°F.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 87).putExtra("scale", 100).putExtra("temperature", 312));
        RecyclerView list = open(SheepDI.class, null).findViewById(R.id.recycler_view);
        String shown = "";
        // Polls up to 200 times at 50 ms each, because the cards fill asynchronously.
        for (int i = 0; i < 200 && !shown.contains("=87%"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // Forces measure and layout, because findViewHolderForAdapterPosition returns null for
            // cards that are not laid out. A 20000-pixel height leaves room for every card.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
            list.layout(0, 0, 1080, 20000);
            StringBuilder all = new StringBuilder();
            for (int card = 0; card < list.getAdapter().getItemCount(); card++) {
                ViewGroup root = (ViewGroup) list.findViewHolderForAdapterPosition(card).itemView;
                assertNotNull(((ImageView) root.findViewById(R.id.icon)).getDrawable());
                // Rows start at child 1, so child 0 of each card stays out of the collected text.
                for (int r = 1; r < root.getChildCount(); r++) {
                    // Collects each row as "name=value;" so the asserts below can match whole
                    // rows.
                    all.append(text(root.getChildAt(r), R.id.name)).append('=').append(text(root.getChildAt(r), R.id.value)).append(';');
                }
            }
            shown = all.toString();
        }
        assertTrue(shown, shown.contains(app.getString(R.string.brand) + "=" + Build.BRAND + ";"));
        assertTrue(shown, shown.contains("RAM=" + app.getString(R.string.total) + ": "));
        assertTrue(shown, shown.contains(app.getString(R.string.battery_level) + "=87%;"));
        assertTrue(shown, shown.contains("=31°C / 88°F;"));
    }
}
