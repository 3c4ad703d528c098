package com.seldezo.ui.camera;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Sets initial focus once the image view exists. Until then it stays registered and retries on
 * each layout.
 */
class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
        if (this.activity.takenImageView == null) {
            return;
        }
        // Touch devices focus the image. Otherwise the confirm button gets focus and the caption
        // is placed with a forced scroll.
        if (this.activity.usingTouchscreen) {
            this.activity.takenImageView.requestFocus();
        } else {
            this.activity.confirmButton.requestFocus();
            CameraPreviewActivity.access$5500(this.activity, this.activity.captionMarginTop, true);
        }
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    FocusOnLayoutListener(CameraPreviewActivity activity, View focusView) {
        super();
        this.activity = activity;
        this.view = focusView;
    }

    final CameraPreviewActivity activity;
    final View view;
}
