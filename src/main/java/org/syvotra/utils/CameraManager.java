/*
 * Implements Android's camera autofocus callback so an instance can receive autofocus results.
 */
package org.syvotra.utils;

import android.hardware.Camera;

public class CameraManager implements Camera.AutoFocusCallback {

    @Override
    public void onAutoFocus(boolean b, Camera camera) {

    }
}
