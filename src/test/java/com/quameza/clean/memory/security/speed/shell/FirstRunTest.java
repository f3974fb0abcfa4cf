/*
 * Walks the first-run guide. With the terms box cleared, the start button shows a toast and starts
 * nothing. Once accepted, it stores SP_FIRST_TIME_INSTALL_LAUNCHER and opens Lion, and any later
 * guide forwards straight to Lion.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepGuide;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The terms box gates the start; accepting stores the flag, later launches skip the guide. */
public class FirstRunTest extends ShellTestBase {

    @Test
    public void termsGateStartThenLaterLaunchGoesStraightToLion() {
        SheepGuide guide = Robolectric.buildActivity(SheepGuide.class).setup().get();
        // The box starts checked, so this click clears it and the following start is refused.
        guide.findViewById(R.id.checkbox).performClick();
        guide.findViewById(R.id.bottom_layout).performClick();
        assertEquals(guide.getString(R.string.guide_btn_disable_toast), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.checkbox).performClick();
        guide.findViewById(R.id.bottom_layout).performClick();
        // Accepting writes the flag into the shared preferences from ShellTestBase.
        assertTrue(prefs().getBoolean("SP_FIRST_TIME_INSTALL_LAUNCHER", false));
        assertEquals(Lion.class.getName(), nextName());
        assertTrue(guide.isFinishing());

        // With the flag stored, a new guide finishes at once and starts Lion without any clicks.
        SheepGuide later = Robolectric.buildActivity(SheepGuide.class).setup().get();
        assertEquals(Lion.class.getName(), nextName());
        assertTrue(later.isFinishing());
    }
}
