/*
 * Robolectric test of the start path. It checks that the app's launcher activity is SheepGuide,
 * that its consent screen shows and that accepting it starts Lion. It then starts Lion itself
 * through ShellTestBase and checks the toolbar title, drawer, settings item and home fragment.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;

import android.content.Intent;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepGuide;
import com.quameza.clean.memory.security.speed.fruit.Apple;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher shows the consent guide; accepting it opens Lion with toolbar, drawer and home. */
public class StartTest extends ShellTestBase {

    @Test
    public void launcherConsentThenLionWithHome() {
        // Limited to this package, so only the app's own launcher entry is resolved.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SheepGuide.class.getName(),
                app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        SheepGuide guide = Robolectric.buildActivity(SheepGuide.class, main).setup().get();
        assertTrue(guide.findViewById(R.id.id_terms_privacy).isShown());
        // Tapping the bottom layout counts as accepting the consent.
        guide.findViewById(R.id.bottom_layout).performClick();
        assertEquals(Lion.class.getName(), nextName());

        // The intent from the guide is only checked, not followed; Lion is started separately.
        Lion lion = startLion();
        assertEquals(lion.getString(R.string.app_name_simple), lion.getSupportActionBar().getTitle());
        assertNotNull(lion.findViewById(R.id.drawer_layout));
        assertNotNull(lion.findViewById(R.id.slide_menu_item_setting));
        // The home container must hold an Apple fragment whose RAM group is on screen.
        assertTrue(lion.getSupportFragmentManager().findFragmentById(R.id.home_fragment) instanceof Apple);
        assertTrue(lion.findViewById(R.id.ram_group).isShown());
    }
}
