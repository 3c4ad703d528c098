/*
 * Measures the image and the control buttons after a layout pass and decides where the caption's
 * move buttons go. finalCaptionPos and finalImageHeight are derived from butt4, butt1 and the
 * displayed image rect, then compared with the caption's on-screen bounds. At most one of four
 * moves runs. forceScroll also re-places the caption at captionTop.
 */
package com.seldezo.ui.camera;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.seldezo.ui.ListUtils;

class PreviewPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    PreviewPositionListener(CameraPreviewActivity activity, boolean forceScroll)
    {
        this.activity = activity;
        this.forceScroll = forceScroll;
    }
    
    @Override
    public void onGlobalLayout() {
        // Removal can throw IllegalStateException when the observer is no longer alive, and that
        // case is ignored.
        try {
            activity.captionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (IllegalStateException e) {}
        int[] rect2 = ListUtils.getImageDisplayRect(activity.imageView);
        Rect rect = new Rect();
        activity.butt4.getGlobalVisibleRect(rect);
        if (rect2 != null) {
            // The caption limit is the smaller of butt4's top and the image height minus rect2[1].
            // The image limit below is the larger of butt1's bottom and rect2[1]. Both keep their
            // old values when rect2 is null.
            activity.finalCaptionPos = Math.min(rect.top, activity.imageView.getHeight() - rect2[1]);
        }
        activity.butt1.getGlobalVisibleRect(rect);
        if (rect2 != null) {
            activity.finalImageHeight = Math.max(rect.bottom, rect2[1]);
        }
        activity.captionLayout.getGlobalVisibleRect(rect);
        // The cases are checked in order, so only the first match moves a button. forceScroll
        // bypasses the movedUp test in the first two.
        if ((rect.bottom >= activity.finalCaptionPos) && ((!activity.movedUp) || (forceScroll))) {
            activity.moveDownButtonAboveCaption();
        } else if ((rect.top <= activity.finalImageHeight) && ((activity.movedUp) || (forceScroll))) {
            activity.moveUpButtonBelowCaption(forceScroll);
        } else if ((rect.bottom + activity.downButton.getHeight() < activity.finalCaptionPos) &&
                (activity.controlsMoved) && (activity.movedUp)) {
            activity.moveDownButtonBelowCaption();
        } else if ((rect.top - Math.abs(activity.upButton.getHeight() - 10) > activity.finalImageHeight) &&
                (activity.captionMovedDown) && (!activity.movedUp)) {
            activity.moveUpButtonAboveCaption();
        }
        if (forceScroll) {
            activity.moveCaption(activity.captionTop, false);
        }
    }

    final CameraPreviewActivity activity;
    final boolean forceScroll;
}
