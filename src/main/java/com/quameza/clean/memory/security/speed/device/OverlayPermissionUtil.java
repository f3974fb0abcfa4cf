/*
 * Checks and requests the usage-stats grant, read through AppOpsManager as the GET_USAGE_STATS app
 * op for this app's uid and package. isGranted returns true only when that op's mode is
 * MODE_ALLOWED. requestPermission opens the system usage-access settings for result
 * REQUEST_USAGE_ACCESS. After that it tries to lay the caller's hint window over the settings, and
 * the window's shown flag keeps the view from being added twice.
 */
package com.quameza.clean.memory.security.speed.device;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.quameza.clean.memory.security.speed.traffic.UsageSettingHintWindow;

/**
 * The usage-access grant the app lock needs to see which app is in front.
 */
public final class OverlayPermissionUtil {

    /** Request code of the usage-access settings screen. */
    public static final int REQUEST_USAGE_ACCESS = 103;

    private OverlayPermissionUtil() {
    }

    public static boolean isGranted(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow reports a denied op as a mode instead of throwing, so MODE_IGNORED,
            // MODE_ERRORED and MODE_DEFAULT all fall through to false here.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure, such as a missing AppOpsManager service, is read as not granted.
            return false;
        }
    }

    /** Opens the usage-access settings for result 103 and shows the hint window over them. */
    public static void requestPermission(Activity activity, UsageSettingHintWindow hintWindow) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                    REQUEST_USAGE_ACCESS);
        } catch (Exception e) {
            // When no activity can open the settings intent, the hint window is not shown either,
            // since it would have nothing to sit over.
            return;
        }
        // The shown flag stops a second addView of the same view, which WindowManager rejects
        // while the view is still attached.
        if (hintWindow != null && !hintWindow.shown) {
            try {
                hintWindow.windowManager.addView(hintWindow.view, hintWindow.layoutParams);
                // Set only after addView returned, so a failed attempt leaves the flag false and a
                // later request tries again.
                hintWindow.shown = true;
            } catch (Exception e) {
                // no overlay permission: the settings screen alone
            }
        }
    }
}
