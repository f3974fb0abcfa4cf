package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepGuide;
import com.quameza.clean.memory.security.speed.fruit.Apple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Issue 3: the launcher shows the consent guide; accepting it opens Lion with its drawer and the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherConsentThenLionWithHome() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(SheepGuide.class.getName(), launcher.activityInfo.name);

        Activity guide = Robolectric.buildActivity(SheepGuide.class, main).setup().get();
        assertTrue(guide.findViewById(R.id.id_terms_privacy).isShown());
        guide.findViewById(R.id.bottom_layout).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(Lion.class.getName(), next.getComponent().getClassName());

        ActivityController<Lion> controller = Robolectric.buildActivity(Lion.class, next).setup();
        Lion lion = controller.get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = lion.findViewById(R.id.toolbar);
        assertEquals(lion.getString(R.string.app_name_simple), toolbar.getTitle().toString());
        assertNotNull(((DrawerLayout) lion.findViewById(R.id.drawer_layout)));
        assertNotNull(lion.findViewById(R.id.slide_menu_item_setting));
        assertTrue(lion.getSupportFragmentManager().findFragmentById(R.id.home_fragment) instanceof Apple);
        assertTrue(lion.findViewById(R.id.ram_group).isShown());
        controller.pause().stop().destroy();
    }
}
