package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 4 job 5: a correct pattern for this app opens the apps-lock page; for another app Lion steps back. */
@RunWith(RobolectricTestRunner.class)
public class AppLockHandOffTest {

    @After
    public void closeLion() {
        ShellSupport.closeLion();
    }

    @Test
    public void ownPackageOpensLockPageOtherPackageMovesBack() {
        Lion lion = ShellSupport.startLion();
        EventBus.getDefault().post(new PackageNameRecord(null, lion.getPackageName()));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BearSMg.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("PAGE_TARGET", 0));
        assertFalse(shadowOf(lion).isTaskMovedToBack());

        EventBus.getDefault().post(new PackageNameRecord(null, "com.example.other"));
        assertTrue(shadowOf(lion).isTaskMovedToBack());
    }
}
