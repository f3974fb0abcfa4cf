package com.quameza.clean.memory.security.speed.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationMonitorService;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationQueries;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.RuleProvider;

import localserver.NotificationRuleServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationRuleServer server = new NotificationRuleServer();

    @After
    public void tearDown() {
        server.stop();
    }

    private static Notification notification(Context c, String title, int flags) {
        Notification n = new Notification.Builder(c, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText("World").build();
        n.flags |= flags;
        return n;
    }

    @Test
    public void clearableNotificationIsTakenClassifiedByTheServerAndKeptAsSpam() throws Exception {
        NotifTestSupport.grantListenerAccess(context);
        NotifTestSupport.addApp(context, PKG, "Chat", 0);
        server.setRule(PKG, 7, 2);
        server.start(context);
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        ShadowNotificationListenerService shadow = shadowOf(service);
        shadow.addActiveNotification(PKG, 7, notification(context, "Hello", 0));
        shadow.addActiveNotification(PKG, 8, notification(context, "Playing", Notification.FLAG_ONGOING_EVENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onListenerConnected();
        NotifTestSupport.waitFor(() -> shadowOf(manager).getNotification(130) != null);

        assertEquals(1, service.getActiveNotifications().length); // the ongoing one stays
        assertEquals("Hello", NotificationQueries.getBlockedNotifications(context).get(0).title);
        assertEquals(1, server.requests.size());
        // The summary (MnNBR on the update broadcast) shows the count and opens Tiger.
        Notification summary = shadowOf(manager).getNotification(130);
        TextView title = summary.contentView.apply(context, null).findViewById(R.id.title);
        assertEquals("1 junk notification", title.getText().toString());
        Intent open = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals(Tiger.class.getName(), open.getComponent().getClassName());

        // A repost is classified by the rule kept from the server's answer, without asking again.
        shadow.addActiveNotification(PKG, 7, notification(context, "Hello again", 0));
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getId() == 7) service.onNotificationPosted(sbn);
        }
        NotifTestSupport.waitFor(() -> "Hello again".equals(NotificationQueries.getAllNotifications(context).get(0).title));
        assertEquals(1, server.requests.size());
        assertEquals(2, NotificationQueries.getAllNotifications(context).get(0).type);
        assertEquals(1, NotifTestSupport.count(context, RuleProvider.ruleUri, null));
    }
}
