package com.elvania.crm.util.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Opens the device's back camera for a capture screen.
 */
public class CameraHelper {

    private final Activity activity;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    /** The first back-facing camera, or null when the device has none or it is in use. */
    public Camera openBackCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
