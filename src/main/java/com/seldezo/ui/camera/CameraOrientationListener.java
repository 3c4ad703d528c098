/*
 * Forwards every orientation reading from the platform orientation listener straight to the
 * capture activity's handleOrientationChange, with no filtering of its own.
 */
package com.seldezo.ui.camera;

import android.content.Context;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener
{
    final CameraCaptureActivity activity;

    CameraOrientationListener(CameraCaptureActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    public void onOrientationChanged(int orientation) {
        activity.handleOrientationChange(orientation);
    }
}
