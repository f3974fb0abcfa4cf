package com.quameza.clean.memory.security.speed.notif;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.Tiger;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationEntry;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationMonitorService;
import com.quameza.clean.memory.security.speed.notification.aggregation.NotificationUtils;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import a.a.a.a.ItemTouchHelperAdapter;
import a.a.a.a.SimpleItemTouchHelperCallback;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Tiger open(int rows) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context.getSharedPreferences("CleanAndroid", 0).edit().putBoolean("first_time_use_notification_clean", false).commit();
        NotifTestSupport.addRow(context, PKG, 99, "Win a prize", 2);
        for (int i = 1; i <= rows; i++) NotifTestSupport.addRow(context, PKG, i, "Message " + i, 0);
        Tiger tiger = Robolectric.buildActivity(Tiger.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tiger;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            TextView s = list.getChildAt(i).findViewById(R.id.subtitle);
            if (title.equals(t.getText().toString()) || title.equals(s.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void listShowsRowsTapOpensTheNotificationSwipeRemovesAndCleanClearsAll() {
        // What the listener service cached when it took "Message 2": its own content intent.
        NotificationEntry cached = new NotificationEntry();
        cached.postTime = 1002;
        cached.contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/m2")), PendingIntent.FLAG_IMMUTABLE);
        NotificationMonitorService.notificationCache = new HashMap<>();
        NotificationMonitorService.notificationCache.put(NotificationUtils.makeKey(PKG, 2), cached);
        Tiger tiger = open(3);
        RecyclerView list = tiger.findViewById(R.id.notifications_list);
        assertEquals(4, list.getAdapter().getItemCount()); // the spam summary row and 3 notifications
        assertNotNull(row(list, "Win a prize"));

        row(list, "Message 2").performClick();
        assertEquals("https://example.com/m2", shadowOf(tiger).getNextStartedActivity().getDataString());
        assertTrue(NotificationMonitorService.notificationCache.isEmpty());
        assertEquals(0, NotifTestSupport.count(context, NotificationProvider.contentUri, "nid = 2"));

        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder swiped = list.getChildViewHolder(row(list, "Message 3"));
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter()).onSwiped(swiped, ItemTouchHelper.END);
        assertEquals(0, NotifTestSupport.count(context, NotificationProvider.contentUri, "nid = 3"));
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(Looper.getMainLooper()).idle();
        tiger.findViewById(R.id.clean_btn).performClick();
        assertEquals(0, NotifTestSupport.count(context, NotificationProvider.contentUri, null));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        Intent result = shadowOf(tiger).getNextStartedActivity();
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_NOTIFICATION_CLEAN", result.getStringExtra("PAGE_FROM"));
        assertEquals(2L, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
    }

    @Test
    public void cleanSlidesOutTheVisibleRowsWhenTheListIsScrolled() {
        Tiger tiger = open(20);
        RecyclerView list = tiger.findViewById(R.id.notifications_list);
        list.scrollToPosition(15);
        shadowOf(Looper.getMainLooper()).idle();
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        assertNotEquals(0, list.getChildAdapterPosition(rows[0]));
        tiger.findViewById(R.id.clean_btn).performClick();
        // Up to the exit sequence at 3000 ms and only its task, before a frame runs the animations.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2999));
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (View row : rows) assertNotNull(row.getAnimation());
    }
}
