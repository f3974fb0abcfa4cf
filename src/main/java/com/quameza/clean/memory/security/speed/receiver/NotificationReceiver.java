/*
 * Toggles the flashlight from a notification shortcut, acting only on the torch action whose pkg
 * extra names this app. The FlashlightManager singleton holds the camera and its parameters, so
 * the state lasts between taps. Turning off sets the flash mode to off, stops the preview and
 * releases the camera. Turning on opens the camera if needed, sets torch mode and starts a
 * preview. Either way, the notification is then refreshed from isTorchOn().
 */
package com.quameza.clean.memory.security.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.quameza.clean.memory.security.speed.utils.FlashlightManager;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null
                && intent.getAction() != null
                && intent.getAction().equalsIgnoreCase("com.android.notification.shorcut.torch")
                && intent.getStringExtra("pkg") != null
                && intent.getStringExtra("pkg").equals(context.getPackageName())) {
            final FlashlightManager flashlightManager = FlashlightManager.getInstance(context);

            if (flashlightManager.isTorchOn()) {
                // close flashlight
                if (flashlightManager.hasFlash) {
                    if (flashlightManager.camera != null && flashlightManager.parameters != null) {
                        try {
                            flashlightManager.parameters.setFlashMode("off");
                            flashlightManager.camera.setParameters(flashlightManager.parameters);
                            flashlightManager.camera.stopPreview();
                            flashlightManager.camera.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared even when releasing threw, so the next tap opens a fresh camera.
                        flashlightManager.camera = null;
                    }
                }
            } else {
                // open flashlight
                if (flashlightManager.hasFlash) {
                    if (flashlightManager.camera == null) {
                        try {
                            // Camera.open() throws a RuntimeException when the camera is busy or
                            // missing; it is swallowed, camera stays null, and the block below is
                            // skipped.
                            flashlightManager.camera = Camera.open();
                            if (flashlightManager.parameters == null) {
                                flashlightManager.parameters = flashlightManager.camera.getParameters();
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                    if (flashlightManager.camera != null && flashlightManager.parameters != null) {
                        try {
                            // The parameters are read again from the live camera, replacing any
                            // cached copy, so the torch mode is applied to current settings.
                            flashlightManager.parameters = flashlightManager.camera.getParameters();
                            flashlightManager.parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashlightManager.camera.setParameters(flashlightManager.parameters);
                            // With no view to draw into, the preview runs against a throwaway
                            // SurfaceTexture, attached before the preview starts.
                            flashlightManager.camera.setPreviewTexture(new SurfaceTexture(0));
                            flashlightManager.camera.startPreview();
                        } catch (Exception e) {
                            // The torch did not light: the camera is freed for the next tap.
                            flashlightManager.camera.release();
                            flashlightManager.camera = null;
                        }
                    }
                }
            }
            // The notification shows the torch state the toggle ended in.
            BootReceiverHelper.updateTorchNotification(context, flashlightManager.isTorchOn());
        }
    }
}
