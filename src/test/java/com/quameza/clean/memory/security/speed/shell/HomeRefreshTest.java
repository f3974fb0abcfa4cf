package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.event.JunkCleanedEvent;
import com.quameza.clean.memory.security.speed.model2.LongValue;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/** Issue 4 job 4: the home hears what finished jobs post; a stored junk size of 100 MB shows the notice. */
public class HomeRefreshTest extends ShellTestBase {

    @Test
    public void junkNoticeAndRingsFollowTheJobs() {
        prefs().edit().putLong("scanned_junk_size", 100L * 1024 * 1024)
                .putLong("last_show_tempature_reminder", System.currentTimeMillis()).commit();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        final Lion lion = startLion();
        final View notice = lion.findViewById(R.id.junk_notice);
        passUntil(() -> notice.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, notice.getVisibility());

        EventBus.getDefault().post(new JunkCleanedEvent());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.VISIBLE, lion.findViewById(R.id.clean_small).getVisibility());
        EventBus.getDefault().post(new LongValue(300L * 1024 * 1024));
        assertEquals(View.VISIBLE, notice.getVisibility());

        // The home's one-tap boost ends on the result screen, which tells the home to reload.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        Intent boosted = new Intent(app, HorseBtF.class).putExtra("PAGE_FROM", "PAGE_HOME");
        Robolectric.buildActivity(HorseBtF.class, boosted).setup().pause().stop().destroy();
        final TextView storage = lion.findViewById(R.id.storage_percent);
        passUntil(() -> "90%".equals(storage.getText().toString()), 5000);
        assertEquals("90%", storage.getText().toString());
    }
}
