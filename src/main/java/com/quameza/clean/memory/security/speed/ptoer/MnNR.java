/*
 * Toggles the camera flash as a torch when the shortcut notification's torch button broadcasts
 * here. It acts only when the pkg extra equals this app's package name. The open camera and its
 * parameters are kept on the shared FlashController instance, so the camera opened by one tap is
 * the one switched off by the next. After either branch the shortcut notification is reposted with
 * the resulting torch state.
 */
package com.quameza.clean.memory.security.speed.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.quameza.clean.memory.security.speed.device.FlashController;

/**
 *
 * 手电筒快捷方式通知栏手电筒点击广播接收者
 */
public class MnNR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equalsIgnoreCase("com.android.notification.shorcut.torch")) {
                // The null check guards the equals call; an intent without pkg is ignored.
                if (intent.getStringExtra("pkg") != null
                        && intent.getStringExtra("pkg").equals(context.getPackageName())) {
                    FlashController flashController = FlashController.getInstance(context);
                    // Switching off needs the camera and parameters to be present. When they are,
                    // the flash mode is cleared, the preview stopped and the camera released.
                    if (flashController.isTorchOn()) {
                        // 关闭手电筒
                        if (flashController.hasFlash && flashController.camera != null
                                && flashController.parameters != null) {
                            try {
                                flashController.parameters.setFlashMode("off");
                                flashController.camera.setParameters(flashController.parameters);
                                flashController.camera.stopPreview();
                                flashController.camera.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared outside the try, so the field is null even when release
                            // threw, and the next tap opens a fresh camera.
                            flashController.camera = null;
                        }
                    } else if (flashController.hasFlash) {
                        // 打开手电筒
                        if (flashController.camera == null) {
                            try {
                                // A RuntimeException from open leaves camera null, so the block
                                // below is skipped and the notification shows the torch as off.
                                flashController.camera = Camera.open();
                                if (flashController.parameters == null) {
                                    flashController.parameters = flashController.camera.getParameters();
                                }
                            } catch (RuntimeException e) {}
                        }
                        // Parameters are re-read from the current camera before the mode is set.
                        // The ones kept from an earlier camera are not reused.
                        if (flashController.camera != null && flashController.parameters != null) {
                            try {
                                flashController.parameters = flashController.camera.getParameters();
                                flashController.parameters.setFlashMode("torch");
                                flashController.camera.setParameters(flashController.parameters);
                                // The texture is attached before the preview starts.
                                flashController.camera.setPreviewTexture(new SurfaceTexture(0));
                                flashController.camera.startPreview();
                            } catch (Exception e) {
                                // The torch did not light: the camera is freed for the next tap.
                                flashController.camera.release();
                                flashController.camera = null;
                            }
                        }
                    }
                    // The notification shows the torch state the toggle ended in.
                    NotificationShortcuts.showNotification(context, flashController.isTorchOn());
                }
            }
        }
    }
}
