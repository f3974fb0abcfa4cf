package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.BearMg;
import com.quameza.clean.memory.security.speed.animal.BearSMg;
import com.quameza.clean.memory.security.speed.animal.FoxLF;
import com.quameza.clean.memory.security.speed.animal.HorseCC;
import com.quameza.clean.memory.security.speed.animal.Lion;
import com.quameza.clean.memory.security.speed.animal.SheepDI;
import com.quameza.clean.memory.security.speed.animal.SheepSet;
import com.quameza.clean.memory.security.speed.animal.TigerGd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4 job 2: Lion's drawer, toolbar menu, Back order and the one-time desktop shortcut. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @After
    public void closeLion() {
        ShellSupport.closeLion();
    }

    private static void back(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void drawerMenuAndBackOrder() {
        Lion lion = ShellSupport.startLion();
        assertTrue(lion.getSharedPreferences("CleanAndroid", Context.MODE_PRIVATE)
                .getBoolean("is_created_clean_shortcut", false));

        shadowOf(lion).clickMenuItem(android.R.id.home);
        ShellSupport.animate(lion);
        assertTrue(lion.isDrawerOpen());

        int[] items = {R.id.slide_menu_item_apps_manager, R.id.slide_menu_item_device_info,
                R.id.slide_menu_item_large_file, R.id.slide_menu_item_cpu_cooler, R.id.slide_menu_item_setting};
        Class<?>[] screens = {BearMg.class, SheepDI.class, FoxLF.class, HorseCC.class, SheepSet.class};
        for (int i = 0; i < items.length; i++) {
            lion.findViewById(items[i]).performClick();
            ShellSupport.animate(lion);
            assertEquals(screens[i].getName(), ShellSupport.nextStarted());
        }
        assertFalse(lion.isDrawerOpen());

        lion.findViewById(R.id.slide_menu_item_rateus).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.raingbar));
        rating.dismiss();

        lion.findViewById(R.id.slide_menu_item_feedback).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(lion).clickMenuItem(R.id.action_ignore_list);
        Intent ignore = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BearSMg.class.getName(), ignore.getComponent().getClassName());
        assertEquals(1, ignore.getIntExtra("PAGE_TARGET", 0));

        lion.openDrawer();
        ShellSupport.animate(lion);
        back(lion);
        ShellSupport.animate(lion);
        assertFalse(lion.isDrawerOpen());
        assertFalse(lion.isFinishing());
        back(lion);
        assertEquals(lion.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(lion.isFinishing());
        back(lion);
        assertTrue(lion.isFinishing());
    }

    @Test
    public void backFromAFragmentScreenTaskRootStartsLionOnce() {
        TigerGd guide = Robolectric.buildActivity(TigerGd.class).setup().get();
        shadowOf(guide).setIsTaskRoot(true);
        back(guide);
        assertEquals(Lion.class.getName(), ShellSupport.nextStarted());
        assertNull(ShellSupport.nextStarted());
    }
}
