package com.quameza.clean.memory.security.speed.notif;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.TigerBk;
import com.quameza.clean.memory.security.speed.notification.aggregation.db.NotificationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.quameza.clean.memory.security.speed.notif.NotifTestSupport.PKG;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpamListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void spamListShowsOnlySpamAndCleanRemovesOnlySpam() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotifTestSupport.addRow(context, PKG, 1, "Lunch?", 0);
        NotifTestSupport.addRow(context, PKG, 2, "Win a prize", 2);
        NotifTestSupport.addRow(context, PKG, 3, "Cheap pills", 2);
        TigerBk spam = Robolectric.buildActivity(TigerBk.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = spam.findViewById(R.id.notifications_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, spam.findViewById(R.id.reminder_layout).getVisibility());

        spam.findViewById(R.id.clean_btn).performClick();
        assertEquals(0, NotifTestSupport.count(context, NotificationProvider.contentUri, "type = 2"));
        assertEquals(1, NotifTestSupport.count(context, NotificationProvider.contentUri, null));
    }
}
