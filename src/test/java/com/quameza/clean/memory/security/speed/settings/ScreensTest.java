package com.quameza.clean.memory.security.speed.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepAbout;
import com.quameza.clean.memory.security.speed.animal.SheepDI;
import com.quameza.clean.memory.security.speed.animal.SheepLSet;
import com.quameza.clean.memory.security.speed.animal.SheepSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** Jobs 3, 4 and 5 of issue 5: language, about and device info. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickedLanguageIsStoredAppliedAndRestartsTheHome() {
        Lion lion = Robolectric.buildActivity(Lion.class).setup().get();
        SheepLSet lang = Robolectric.buildActivity(SheepLSet.class).setup().get();
        ListView list = lang.findViewById(R.id.language_lv);
        String[] names = app.getResources().getStringArray(R.array.countries);
        assertEquals(names.length, list.getAdapter().getCount());
        assertEquals(names.length, app.getResources().getStringArray(R.array.language_locale).length);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("es", app.getSharedPreferences("CleanAndroid", 0).getString("language_locale", null));
        Intent back = shadowOf(lang).getNextStartedActivity();
        assertEquals(SheepSet.class.getName(), back.getComponent().getClassName());

        SheepSet set = Robolectric.buildActivity(SheepSet.class, back).setup().get();
        set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(lion.isFinishing());
        assertEquals(Lion.class.getName(), shadowOf(lion).getNextStartedActivity().getComponent().getClassName());
        SheepAbout about = Robolectric.buildActivity(SheepAbout.class).setup().get();
        assertEquals(new Locale("es", "ES"), about.getResources().getConfiguration().locale);
    }

    @Test
    public void aboutShowsVersionAndOpensMailAndLinks() {
        SheepAbout about = Robolectric.buildActivity(SheepAbout.class).setup().get();
        assertEquals(app.getString(R.string.app_name) + " V1.3.7.6", ((TextView) about.findViewById(R.id.version)).getText());
        about.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        TextView terms = about.findViewById(R.id.id_terms_privacy);
        ClickableSpan[] spans = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(terms);
            Intent web = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString().startsWith("http"));
        }
    }

    @Test
    public void deviceInfoCardsFillWithFiguresAndIcons() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 87).putExtra("scale", 100).putExtra("temperature", 312));
        SheepDI di = Robolectric.buildActivity(SheepDI.class).setup().get();
        RecyclerView list = di.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        int count = list.getAdapter().getItemCount();
        assertTrue(count >= 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            assertNotNull(((ImageView) card.findViewById(R.id.icon)).getDrawable());
            all.append(texts(card)).append('\n');
        }
        String shown = all.toString();
        assertTrue(shown, shown.contains(app.getString(R.string.brand) + "=" + Build.BRAND));
        assertTrue(shown, shown.contains("RAM=" + app.getString(R.string.total) + ": "));
        assertTrue(shown, shown.contains(app.getString(R.string.battery_level) + "=87%"));
        assertTrue(shown, shown.contains("=31°C / 88°F"));
    }

    private static String texts(View card) {
        StringBuilder rows = new StringBuilder();
        ViewGroupIterator:
        for (int i = 0; i < ((android.view.ViewGroup) card).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) card).getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            if (name == null) continue ViewGroupIterator;
            rows.append(name.getText()).append('=').append(((TextView) row.findViewById(R.id.value)).getText()).append(';');
        }
        return rows.toString();
    }
}
