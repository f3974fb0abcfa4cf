package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 4 job 1: the terms box gates the start; accepting stores the flag, and later launches skip the guide. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void termsGateStartThenLaterLaunchGoesStraightToLion() {
        SheepGuide guide = Robolectric.buildActivity(SheepGuide.class).setup().get();
        guide.findViewById(R.id.checkbox).performClick();
        guide.findViewById(R.id.bottom_layout).performClick();
        assertEquals(guide.getString(R.string.guide_btn_disable_toast), ShadowToast.getTextOfLatestToast());
        assertNull(ShellSupport.nextStarted());
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.checkbox).performClick();
        guide.findViewById(R.id.bottom_layout).performClick();
        assertTrue(guide.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE)
                .getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false));
        assertEquals(Lion.class.getName(), ShellSupport.nextStarted());
        assertTrue(guide.isFinishing());

        SheepGuide later = Robolectric.buildActivity(SheepGuide.class).setup().get();
        assertEquals(Lion.class.getName(), ShellSupport.nextStarted());
        assertTrue(later.isFinishing());
    }
}
