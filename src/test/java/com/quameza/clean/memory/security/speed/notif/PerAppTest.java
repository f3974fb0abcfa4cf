package com.quameza.clean.memory.security.speed.notif;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.AppNotifyPermissionInfoActivity;
import com.quameza.clean.memory.security.speed.c.PackageHelper;

import localserver.NotificationRuleServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationRuleServer server = new NotificationRuleServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void turningCollectionOffForAnAppIsSavedAndSentWithItsPackage() throws Exception {
        server.start(context);
        NotifTestSupport.addApp(context, PKG, "Chat", 0);
        AppNotifyPermissionInfoActivity screen = Robolectric.buildActivity(AppNotifyPermissionInfoActivity.class,
                new Intent().putExtra("pkg", PKG).putExtra("name", "Chat")).setup().get();
        Switch collect = screen.findViewById(R.id.block_switchbox);
        assertTrue(collect.isChecked());

        collect.setPressed(true);
        collect.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PackageHelper.isNotificationAllowed(context, PKG));
        NotifTestSupport.waitFor(() -> server.marks.size() == 1);
        assertEquals(PKG, server.marks.get(0).getString("pkg"));
        assertEquals(4, server.marks.get(0).getInt("type"));
        assertEquals(1, server.marks.get(0).getInt("value"));
    }
}
