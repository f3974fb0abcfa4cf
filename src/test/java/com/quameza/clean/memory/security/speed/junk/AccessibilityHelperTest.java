/*
 * Builds an app-details screen with a Force stop button and an OK button carrying the dialog
 * positive-button id. It then sends MyAccessibilityService two window-change events from the
 * Settings package, the first with serviceEnabled false and the second with it true.
 * SettingsResources answers lookups in the Settings package with a force_stop identifier of 1 and
 * the text Force stop. Each button counts its clicks, so one press of each proves the service
 * pressed both buttons on the enabled pass only.
 */
package com.quameza.clean.memory.security.speed.junk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quameza.clean.memory.security.speed.service.MyAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The accessibility helper presses Force stop and its confirm button only while it is enabled. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {

    /** The Settings app's resources: its "force_stop" text. */
    static class SettingsResources extends Resources {
        SettingsResources(Resources base) {
            // Reuses the test app's assets, metrics and configuration; only the two lookups below
            // differ.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // 0 is the Resources convention for not found, so every name other than force_stop is
            // reported missing.
            return "force_stop".equals(name) ? 1 : 0;
        }

        @Override
        public String getString(int id) {
            // The same text for every id, matching the stop button's label.
            return "Force stop";
        }
    }

    @Test
    public void pressesForceStopAndConfirmOnlyWhileEnabled() {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settings);
        // Robolectric's package manager returns this entry when resources for com.android.settings
        // are requested.
        ShadowPackageManager.resources.put("com.android.settings", new SettingsResources(RuntimeEnvironment.getApplication().getResources()));

        ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class).create();
        Activity details = ctl.get();
        int[] presses = new int[2];
        Button stop = new Button(details);
        stop.setText("Force stop");
        stop.setOnClickListener(v -> presses[0]++);
        Button ok = new Button(details);
        // android.R.id.button1 is the positive button id of platform dialogs.
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> presses[1]++);
        LinearLayout root = new LinearLayout(details);
        root.addView(stop);
        root.addView(ok);
        details.setContentView(root);
        // Resumed and made visible so the views are attached to a window before node info is built
        // from them.
        ctl.start().resume().visible();
        ShadowLooper.idleMainLooper();
        // Robolectric leaves the window's visibility GONE; the app-details screen is showing.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);

        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        for (boolean enabled : new boolean[] {false, true}) {
            MyAccessibilityService.serviceEnabled = enabled;
            AccessibilityNodeInfo node = root.createAccessibilityNodeInfo();
            // Lets the node resolve its children and actions against the views of this process
            // instead of through an accessibility connection, so a click action reaches the
            // buttons.
            node.setQueryFromAppProcessEnabled(root, true);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName("com.android.settings");
            event.setClassName("com.android.settings.applications.InstalledAppDetailsTop");
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
            service.onAccessibilityEvent(event);
            // Runs any work the service left on the main looper before the next pass or the final
            // counts.
            ShadowLooper.idleMainLooper();
        }
        // serviceEnabled is static, so it is reset to keep later tests unaffected.
        MyAccessibilityService.serviceEnabled = false;
        assertEquals(1, presses[0]);
        assertEquals(1, presses[1]);
    }
}
