package com.quameza.clean.memory.security.speed.notif;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.AppNotifyPermissionInfoActivity;
import com.quameza.clean.memory.security.speed.animal.TigerBL;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appListSearchOpensAnAppAndTheSwitchTurnsTheCleanerOff() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotifTestSupport.addApp(context, PKG, "Chat", 0);
        NotifTestSupport.addApp(context, "com.example.mail", "Mail", 0);
        NotifTestSupport.addRow(context, PKG, 1, "Lunch?", 0);
        TigerBL settings = Robolectric.buildActivity(TigerBL.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = settings.findViewById(R.id.file_manager_lv);
        assertEquals(2, apps.getAdapter().getCount());

        ((EditText) settings.findViewById(R.id.app_search_edit)).setText("mai");
        assertEquals(1, apps.getAdapter().getCount());
        shadowOf(apps).populateItems();
        apps.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppNotifyPermissionInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.mail", next.getStringExtra("pkg"));

        ((Switch) settings.findViewById(R.id.notification_switch_layout).findViewById(R.id.checkbox)).performClick();
        assertFalse(NotificationUtils.isQuietNotifications(context));
        assertEquals(0, NotifTestSupport.count(context, NotificationProvider.contentUri, null));
    }
}
