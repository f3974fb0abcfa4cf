package com.quameza.clean.memory.security.speed.junk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The accessibility helper presses Force stop and its confirm button only while it is enabled. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {

    /** The Settings app's resources: its "force_stop" text. */
    static class SettingsResources extends Resources {
        SettingsResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            return "force_stop".equals(name) ? 1 : 0;
        }

        @Override
        public String getString(int id) {
            return "Force stop";
        }
    }

    @Test
    public void pressesForceStopAndConfirmOnlyWhileEnabled() {
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settings);
        ShadowPackageManager.resources.put("com.android.settings", new SettingsResources(RuntimeEnvironment.getApplication().getResources()));

        org.robolectric.android.controller.ActivityController<Activity> ctl = Robolectric.buildActivity(Activity.class).create();
        Activity details = ctl.get();
        int[] presses = new int[2];
        Button stop = new Button(details);
        stop.setText("Force stop");
        stop.setOnClickListener(v -> presses[0]++);
        Button ok = new Button(details);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(v -> presses[1]++);
        LinearLayout root = new LinearLayout(details);
        root.addView(stop);
        root.addView(ok);
        details.setContentView(root);
        ctl.start().resume().visible();
        ShadowLooper.idleMainLooper();
        System.out.println("DBG decor winvis=" + details.getWindow().getDecorView().getWindowVisibility() + " vri=" + details.getWindow().getDecorView().getViewRootImpl() + " attached=" + root.isAttachedToWindow());
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"), "mWindowVisibility", 0);

        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        for (boolean enabled : new boolean[] {false, true}) {
            MyAccessibilityService.serviceEnabled = enabled;
            AccessibilityNodeInfo node = root.createAccessibilityNodeInfo();
            node.setQueryFromAppProcessEnabled(root, true);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName("com.android.settings");
            event.setClassName("com.android.settings.applications.InstalledAppDetailsTop");
            ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
            try {
            AccessibilityNodeInfo src = event.getSource();
            System.out.println("DBG src=" + src);
            com.quameza.clean.memory.security.speed.utils.ForceStopResolver r = new com.quameza.clean.memory.security.speed.utils.ForceStopResolver(service, "com.android.settings", "x");
            System.out.println("DBG res=" + r.resources + " id=" + (r.resources == null ? -9 : r.resources.getIdentifier("force_stop", "string", "com.android.settings")));
            System.out.println("DBG byText=" + src.findAccessibilityNodeInfosByText("Force stop") + " direct=" + node.findAccessibilityNodeInfosByText("Force stop") + " shown=" + stop.isShown() + " winvis=" + root.getWindowVisibility() + " vis2user=" + node.isVisibleToUser() + " conn=" + src.getConnectionId()+"/"+node.getConnectionId());
            System.out.println("DBG byId=" + src.findAccessibilityNodeInfosByViewId("android:id/button1"));
            } catch (Throwable t) { t.printStackTrace(System.out); }
            service.onAccessibilityEvent(event);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, presses[0]);
        assertEquals(1, presses[1]);
    }
}
