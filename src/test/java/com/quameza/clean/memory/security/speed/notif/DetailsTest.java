package com.quameza.clean.memory.security.speed.notif;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.TigerIf;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationBlackProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationRuleServer server = new NotificationRuleServer();

    @After
    public void tearDown() {
        server.stop();
    }

    private static void press(Switch s) {
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    @Test
    public void blockAndMarkSpamAreSavedAndSentToTheRuleServer() throws Exception {
        server.start(context);
        NotifTestSupport.addRow(context, PKG, 7, "Hello", 0);
        NotificationEntry item = NotificationQueries.getAllNotifications(context).get(0);
        TigerIf info = Robolectric.buildActivity(TigerIf.class, new Intent().putExtra("info", item)).setup().get();

        press((Switch) info.findViewById(R.id.block_switchbox));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NotifTestSupport.count(context, NotificationBlackProvider.contentUri, "nid = 7 AND blocklevel = 0"));
        assertEquals(1, NotifTestSupport.count(context, NotificationProvider.contentUri, "block = 1"));
        NotifTestSupport.waitFor(() -> server.marks.size() == 1);
        assertEquals(2, server.marks.get(0).getInt("type"));
        assertEquals(2, server.marks.get(0).getInt("value"));

        // Dismissing the guide saves nothing and puts the switch back.
        Switch blockAll = info.findViewById(R.id.blockall_switchbox);
        press(blockAll);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blockAll.isChecked());
        assertEquals(0, NotifTestSupport.count(context, NotificationBlackProvider.contentUri, "blocklevel = 1"));

        info.findViewById(R.id.mark_spam_layout).performClick();
        NotifTestSupport.waitFor(() -> context.getString(R.string.mark_normal).equals(((TextView) info.findViewById(R.id.mark_spam)).getText().toString()));
        assertEquals(1, NotifTestSupport.count(context, NotificationProvider.contentUri, "type = 2"));
        assertEquals(1, NotifTestSupport.count(context, RuleProvider.customRuleUri, "nid = 7 AND type = 2"));
        assertEquals(2, server.typeOf(PKG, 7));
    }
}
