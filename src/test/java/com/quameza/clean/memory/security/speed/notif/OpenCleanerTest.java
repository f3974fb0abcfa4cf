package com.quameza.clean.memory.security.speed.notif;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.animal.TigerGd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenCleanerTest {

    @Test
    public void homeTileOpensTheGuideWhichGetsAccessAndStartsTheCleaner() {
        Lion lion = Robolectric.buildActivity(Lion.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        Intent next = shadowOf(lion).getNextStartedActivity();
        assertEquals(TigerGd.class.getName(), next.getComponent().getClassName());

        TigerGd guide = Robolectric.buildActivity(TigerGd.class, next).setup().get();
        guide.findViewById(R.id.btn_go).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());

        NotifTestSupport.grantListenerAccess(guide);
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent cleaner = shadowOf(guide).getNextStartedActivity();
        assertEquals(Tiger.class.getName(), cleaner.getComponent().getClassName());
        assertTrue(cleaner.getBooleanExtra("first_time_use_notification_clean", false));
        assertTrue(guide.isFinishing());

        lion.findViewById(R.id.notification_clean_entry_layout).performClick();
        assertEquals(Tiger.class.getName(), shadowOf(lion).getNextStartedActivity().getComponent().getClassName());
    }
}
