/*
 * Keeps one process-wide instance that records whether the device has a camera flash. It reports
 * whether torch mode is on by reading the public camera and parameters fields, which this class
 * never assigns. Because the instance is created only once, the context from the first getInstance
 * call is the one kept, and later contexts are ignored.
 */
package com.quameza.clean.memory.security.speed.device;

import android.content.Context;
import android.hardware.Camera;

public final class FlashController
{
    private static FlashController instance;
    public Camera camera;
    public Camera.Parameters parameters;
    Context appContext;
    public boolean hasFlash;
    private FlashCallback callback;

    static {
        FlashController.instance = null;
    }

    public static FlashController getInstance(final Context context) {
        if (FlashController.instance == null) {
            FlashController.instance = new FlashController(context);
        }
        return FlashController.instance;
    }

    private FlashController(final Context appContext) {
        this.appContext = appContext;
        // A null context leaves hasFlash false.
        this.hasFlash = (this.appContext != null && this.appContext.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash"));
        this.callback = null;
    }

    public final boolean isTorchOn() {
        // True only when a flash exists, both the camera and its parameters are set, and the flash
        // mode reads "torch".
        return this.hasFlash && this.camera != null && this.parameters != null && "torch".equals(this.parameters.getFlashMode());
    }

    public interface FlashCallback
    {
    }
}
