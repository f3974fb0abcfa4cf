/*
 * Posts PackageNameRecord events to a running Lion over the default EventBus. Lion's own package
 * name must start BearSMg with PAGE_TARGET 2, while any other package name moves Lion's task to
 * the back instead.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.model2.PackageNameRecord;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/** A correct pattern for this app opens the apps-lock page; for another app Lion steps back. */
public class AppLockHandOffTest extends ShellTestBase {

    @Test
    public void ownPackageOpensLockPageOtherPackageMovesBack() {
        Lion lion = startLion();
        // Only the package name matters here, so the first argument is left null.
        EventBus.getDefault().post(new PackageNameRecord(null, lion.getPackageName()));
        Intent page = next();
        assertEquals(BearSMg.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("PAGE_TARGET", 0));
        assertFalse(shadowOf(lion).isTaskMovedToBack());

        EventBus.getDefault().post(new PackageNameRecord(null, "com.example.other"));
        // The move to back is visible right after the post, with no looper idling.
        assertTrue(shadowOf(lion).isTaskMovedToBack());
    }
}
