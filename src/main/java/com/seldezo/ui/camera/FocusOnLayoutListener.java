/*
 * One-shot layout listener that sets the initial focus in the preview activity once its views are
 * laid out.
 */
package com.seldezo.ui.camera;

import android.view.View;
import android.view.ViewTreeObserver;

class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
        // Without an image view it returns before unregistering, so it runs again on the next
        // layout.
        if (this.activity.imageView == null) {
            return;
        }
        // On a touchscreen the image takes focus. Otherwise the confirm button takes focus and the
        // caption is placed at captionTop.
        if (this.activity.usingTouchscreen) {
            this.activity.imageView.requestFocus();
        } else {
            this.activity.confirmButton.requestFocus();
            this.activity.moveCaption(this.activity.captionTop, true);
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
