package com.quameza.clean.memory.security.speed.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.HorseBt;
import com.quameza.clean.memory.security.speed.animal.HorseBtF;
import com.quameza.clean.memory.security.speed.device.FormatUtils;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Memory boost (animal/HorseBt). */
public class MemoryBoostTest extends BoostTestBase {

    /** Counts and kills the user's running apps by package (":remote" processes included), then opens the result; a second boost within the interval opens it at once. */
    @Test
    public void boostsRunningAppsThenOpensResult() throws Exception {
        runningApps();
        HorseBt screen = start(HorseBt.class, new Intent(app, HorseBt.class));
        Intent result = nextStarted(screen);
        assertEquals(HorseBtF.class.getName(), result.getComponent().getClassName());
        assertEquals("PAGE_BOOST", result.getStringExtra("PAGE_FROM"));
        assertEquals(70 * MIB, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        assertEquals("70.0 MB", ((TextView) screen.findViewById(R.id.process_info)).getText().toString());
        waitFor(() -> Device.killed.size() == 2);
        assertEquals(Set.of("com.example.game", "com.example.chat"), new HashSet<>(Device.killed));
        assertFalse(FormatUtils.shouldBoost(app));

        HorseBt again = start(HorseBt.class, new Intent(app, HorseBt.class));
        assertEquals(0, nextStarted(again).getLongExtra("TOTAL_BOOSTED_MEMORY", -1));
    }

    /** The boost notification names one package: only that one is boosted, with its process's memory. */
    @Test
    public void notificationBoostsTheNamedPackage() throws Exception {
        runningApps();
        Intent intent = new Intent(app, HorseBt.class).putExtra("from_notification", "120")
                .putExtra("selected_package", "com.example.chat");
        Intent result = nextStarted(start(HorseBt.class, intent));
        assertEquals(10 * MIB, result.getLongExtra("TOTAL_BOOSTED_MEMORY", 0));
        waitFor(() -> !Device.killed.isEmpty());
        assertEquals(List.of("com.example.chat"), Device.killed);
    }
}
