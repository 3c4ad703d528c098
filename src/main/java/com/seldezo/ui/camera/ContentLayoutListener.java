/*
 * Global layout listener that hands itself and its view to the preview activity's
 * restoreFromIntent on every layout pass. It does not unregister itself.
 */
package com.seldezo.ui.camera;

import android.view.View;
import android.view.ViewTreeObserver;

class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ContentLayoutListener(CameraPreviewActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        activity.restoreFromIntent(this, view);
    }

    final CameraPreviewActivity activity;
    final View view;
}
