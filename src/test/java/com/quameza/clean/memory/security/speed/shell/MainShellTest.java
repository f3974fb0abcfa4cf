/*
 * Robolectric tests that drive Lion's drawer, toolbar menu and Back key, then check which screen,
 * dialog, toast or intent follows. Each step leans on ShellTestBase. startLion starts Lion and
 * clears the start-up intents. animate and pass move main-looper time forward. next() and
 * nextName() take started-activity intents off a queue one at a time, oldest first, so assertions
 * must come in the same order as the clicks that caused them. A fragment that has its own menu is
 * also checked to get a toolbar item picked in its host activity.
 */
package com.quameza.clean.memory.security.speed.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.quameza.clean.memory.security.speed.R;
import com.quameza.clean.memory.security.speed.animal.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lion's drawer, toolbar menu, Back order and the one-time desktop shortcut. */
public class MainShellTest extends ShellTestBase {

    @Test
    public void drawerMenuAndBackOrder() {
        Lion lion = startLion();
        // startLion has already run Lion through setup and one second of main-looper time, so the
        // one-time shortcut flag in the CleanAndroid preferences must be set by then.
        assertTrue(prefs().getBoolean("is_created_clean_shortcut", false));
        shadowOf(lion).clickMenuItem(android.R.id.home);
        // The drawer's state is read only after animate has let its slide run through 40 drawn
        // frames.
        animate(lion);
        assertTrue(lion.isDrawerOpen());

        // items and screens are parallel arrays: the i-th drawer item must start the i-th
        // activity, e.g. index 1 (device info) must open SheepDI.
        int[] items = {R.id.slide_menu_item_apps_manager, R.id.slide_menu_item_device_info,
                R.id.slide_menu_item_large_file, R.id.slide_menu_item_cpu_cooler, R.id.slide_menu_item_setting};
        Class<?>[] screens = {BearMg.class, SheepDI.class, FoxLF.class, HorseCC.class, SheepSet.class};
        for (int i = 0; i < items.length; i++) {
            lion.findViewById(items[i]).performClick();
            // Time passes after each click, so a start that waits for the drawer to settle is
            // queued before nextName pops it.
            animate(lion);
            assertEquals(screens[i].getName(), nextName());
        }
        // After the five screen items the drawer has to be closed again.
        assertFalse(lion.isDrawerOpen());
        lion.findViewById(R.id.slide_menu_item_rateus).performClick();
        // Rate-us opens a dialog, not an activity, so it is found as Robolectric's latest dialog
        // and must hold the rating bar view.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.raingbar));
        // Dismissed so no dialog stays showing for the later clicks.
        rating.dismiss();
        lion.findViewById(R.id.slide_menu_item_feedback).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        shadowOf(lion).clickMenuItem(R.id.action_ignore_list);
        Intent ignore = next();
        assertEquals(BearSMg.class.getName(), ignore.getComponent().getClassName());
        // getIntExtra's default of 0 means a missing PAGE_TARGET extra fails this check instead of
        // passing by chance.
        assertEquals(1, ignore.getIntExtra("PAGE_TARGET", 0));

        // Back order: the first Back only closes the open drawer, the second shows the exit hint
        // and keeps Lion alive, and the third finishes it.
        lion.openDrawer();
        animate(lion);
        back(lion);
        animate(lion);
        assertFalse(lion.isDrawerOpen());
        back(lion);
        assertEquals(lion.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(lion.isFinishing());
        back(lion);
        assertTrue(lion.isFinishing());
    }

    @Test
    public void backFromAFragmentScreenTaskRootStartsLionOnce() {
        // TigerGd is built directly, with no Lion under it, and marked as its task's root so Back
        // has nothing to return to.
        TigerGd guide = Robolectric.buildActivity(TigerGd.class).setup().get();
        shadowOf(guide).setIsTaskRoot(true);
        back(guide);
        assertEquals(Lion.class.getName(), nextName());
        // A second pop giving null proves Lion was started exactly once.
        assertNull(next());
    }

    @Test
    public void drawerItemTappedJustBeforeTheHomeClosesOpensNothing() {
        Lion lion = startLion();
        lion.findViewById(R.id.slide_menu_item_device_info).performClick();
        // Lion is destroyed right after the tap, and 400 ms then pass; any start still waiting on
        // that tap must never show up. closeLion clears the controller, so the @After call does
        // nothing.
        closeLion();
        pass(400);
        assertNull(next());
    }

    /**
     * setHasOptionsMenu(true) puts this fragment into the host's options-menu dispatch. picked
     * records whether a selected item reached it.
     */
    public static class MenuFragment extends Fragment {
        boolean picked;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            picked = true;
            // Returning true reports the item as handled.
            return true;
        }
    }

    @Test
    public void aFragmentsMenuItemReachesTheFragment() {
        SheepAbout about = Robolectric.buildActivity(SheepAbout.class).setup().get();
        MenuFragment fragment = new MenuFragment();
        // commitNow attaches the headless fragment at once, so it is in place before the menu
        // click.
        about.getSupportFragmentManager().beginTransaction().add(fragment, "menu").commitNow();
        // The click must be reported as handled, and the handling must have come from the
        // fragment.
        assertTrue(shadowOf(about).clickMenuItem(R.id.action_ignore_list));
        assertTrue(fragment.picked);
    }
}
