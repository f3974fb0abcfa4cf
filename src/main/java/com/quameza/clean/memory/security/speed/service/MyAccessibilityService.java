/*
 * Drives the Settings app-details screen to press force stop and then confirm the dialog. A static
 * gate, serviceEnabled, must be set elsewhere before any event is handled. The first
 * watched-screen event finds the force stop button by its label from the Settings package's own
 * resources and clicks it. That event or a later one from the dialog clicks the platform positive
 * button and sets confirmed. When the screen recorded in pendingClassName reports again,
 * resetState presses back and clears all flags, including the gate. If no force stop button is
 * found, it resets at once.
 */
package com.quameza.clean.memory.security.speed.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.quameza.clean.memory.security.speed.utils.ForceStopResolver;

import java.util.List;

public class MyAccessibilityService extends AccessibilityService {
    private String tag = "MyAccessibilityService";

    /**
     * Watch the events of which package.
     */
    private String[] watchedPackages = {
            "com.android.settings"
    };

    /**
     * Watch which events.
     */
    private String[] watchedClasses = {
            "com.android.settings.applications.InstalledAppDetailsTop",
            "android.app.AlertDialog"
    };

    /**
     * True once the dialog's positive button was clicked; while set, events from watched screens
     * skip the clicking branch.
     */
    private boolean confirmed = false;
    /**
     * Once set, later events go straight to the confirm step, which is how a dialog shown after
     * the first event still gets clicked.
     */
    private boolean forceStopClicked = false;
    private boolean confirmButtonClicked = false;

    /**
     * Class of the screen where force stop was clicked; its reappearance after confirming ends the
     * run.
     */
    String pendingClassName;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Static gate for all event handling; here only resetState clears it, so each run needs it set
     * again from outside.
     */
    public static boolean serviceEnabled = false;

    /**
     * Returning true marks every key event delivered to this service as handled.
     */
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        return true;
    }

    /**
     * Callback for {@link android.view.accessibility.AccessibilityEvent}s.
     *
     * @param event An event.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // findAccessibilityNodeInfosByViewId, used for the confirm button, needs API 18
        // (JELLY_BEAN_MR2).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && event != null && serviceEnabled) {

            AccessibilityNodeInfo node = event.getSource();
            String srcPackage = event.getPackageName() == null ? null : event.getPackageName().toString();
            String srcClass = event.getClassName() == null ? null : event.getClassName().toString();

            if (node == null || srcPackage == null || srcClass == null) {
                return;
            }

            if ((event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED
                    || event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                    && containsIgnoreCase(watchedPackages, event.getPackageName())) {

                // only the watched screens of the watched package are handled
                if (containsIgnoreCase(watchedClasses, event.getClassName()) && !confirmed) {

                    String packageName = event.getPackageName().toString();
                    String className = event.getClassName().toString();


                    if (TextUtils.isEmpty(packageName)) {
                        return;
                    }

                    try {
                        if (!forceStopClicked) {
                            // The label is looked up by the resource name force_stop in the
                            // resources ForceStopResolver exposes, so the search text follows the
                            // device's language.
                            ForceStopResolver resolver = new ForceStopResolver(this, packageName, className);
                            int forceStopTextId;
                            if (resolver.resources != null) {
                                forceStopTextId = resolver.resources.getIdentifier("force_stop", "string", resolver.packageName);
                            } else {
                                // With no resources, the search text below becomes null.
                                forceStopTextId = -1;
                            }
                            List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByText(
                                    forceStopTextId > 0 && resolver.resources != null ? resolver.resources.getString(forceStopTextId) : null);

                            boolean gotButton = false;
                            if (nodes != null && !nodes.isEmpty()) {
                                for (int i = 0; i < nodes.size(); i++) {
                                    AccessibilityNodeInfo button = nodes.get(i);

                                    if (isClickableButton(button)) {
                                        gotButton = true;

                                        // The screen is remembered before clicking; the check at
                                        // the end compares later events against it.
                                        pendingClassName = className;
                                        button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                        forceStopClicked = true;

                                        button.recycle();
                                    }
                                }
                            }

                            // if the force stop button can not be found, go back and reset
                            if (!gotButton) {
                                resetState();
                                node.recycle();
                                return;
                            }
                        }

                        if (!confirmButtonClicked) {
                            // android:id/button1 is the platform id of an AlertDialog's positive
                            // button.
                            List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByViewId("android:id/button1");
                            if (nodes != null && !nodes.isEmpty()) {
                                for (int i = 0; i < nodes.size(); i++) {
                                    AccessibilityNodeInfo button = nodes.get(i);

                                    if (isClickableButton(button)) {
                                        button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                        button.recycle();

                                        // Both flags are set together; confirmed also shuts the
                                        // clicking branch for later events until the reset.
                                        confirmButtonClicked = true;
                                        confirmed = true;
                                    }
                                }
                            }
                        }

                        // The source node is recycled only on this path; the early returns above
                        // recycle it themselves.
                        node.recycle();

                    } catch (Exception e) {
                    }
                    // Returning here keeps events from watched screens out of the reset check
                    // below.
                    return;
                }
            }

            // back on the screen where force stop was clicked after confirming: go back and reset
            if (confirmed
                    && srcPackage.equalsIgnoreCase(watchedPackages[0])
                    && pendingClassName != null
                    && srcClass.equalsIgnoreCase(pendingClassName)) {
                resetState();
            }
        }
    }

    /**
     * Case is ignored, and null or empty text matches nothing; for example, "COM.ANDROID.SETTINGS"
     * matches the watched package.
     */
    private static boolean containsIgnoreCase(String[] values, CharSequence text) {
        if (text == null || TextUtils.isEmpty(text)) {
            return false;
        }
        for (String value : values) {
            if (text.toString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only enabled, clickable nodes whose class is exactly Button or TextView.
     */
    private static boolean isClickableButton(AccessibilityNodeInfo node) {
        return (node.getClassName() != null && !TextUtils.isEmpty(node.getClassName().toString())
                && (node.getClassName().toString().equals("android.widget.Button")
				|| node.getClassName().toString().equals("android.widget.TextView"))
                && node.isEnabled()
                && node.isClickable());

    }

    @TargetApi(18)
    private void resetState() {
        // Back is pressed first, leaving the details screen, and then every flag is cleared for
        // the next run.
        performGlobalAction(GLOBAL_ACTION_BACK);

        // Clearing the gate stops all handling until it is set again.
        serviceEnabled = false;
        confirmed = false;
        forceStopClicked = false;
        confirmButtonClicked = false;
    }

    /**
     * Callback for interrupting the accessibility feedback.
     */
    @Override
    public void onInterrupt() {
        // Interrupts do no more than request a garbage collection; the flags are left as they are.
        System.gc();
    }
}
