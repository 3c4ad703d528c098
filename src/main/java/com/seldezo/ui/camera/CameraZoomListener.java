/*
 * Turns pinch gestures into zoom steps on the capture activity by setting its zoomDirection and
 * calling changeZoom.
 */
package com.seldezo.ui.camera;

import android.view.ScaleGestureDetector;

class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final CameraCaptureActivity activity;

    CameraZoomListener(CameraCaptureActivity activity, CameraOrientationListener orientationListener) {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector d) {
        // The scale factor is truncated to an int before changeZoom reads it. For example, 1.4
        // gives 1 and 0.8 gives 0.
        activity.zoomDirection = (int) d.getScaleFactor();
        activity.changeZoom();
        return true;
    }
}
