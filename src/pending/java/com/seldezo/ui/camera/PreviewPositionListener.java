package com.seldezo.ui.camera;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.seldezo.ui.ListUtils;

/**
 * After layout, checks whether the caption overlaps the controls above or below the image and
 * moves whichever side is needed.
 */
class PreviewPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    PreviewPositionListener(CameraPreviewActivity activity, boolean forceScroll)
    {
        this.activity = activity;
        this.forceScroll = forceScroll;
    }
    
    @Override
    public void onGlobalLayout() {
        try {
            // The observer may no longer be alive, so the exception is ignored.
            activity.captionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (IllegalStateException e) {}
        int[] rect2 = ListUtils.getImageDisplayRect(activity.takenImageView);
        Rect rect = new Rect();
        // The same rect is reused for three views, and each call overwrites it.
        activity.orientationControlB.getGlobalVisibleRect(rect);
        if (rect2 != null) {
            activity.pendingMarginTop = Math.min(rect.top, activity.takenImageView.getHeight() - rect2[1]);
        }
        activity.orientationControlA.getGlobalVisibleRect(rect);
        if (rect2 != null) {
            activity.pendingHeight = Math.max(rect.bottom, rect2[1]);
        }
        activity.captionLayout.getGlobalVisibleRect(rect);
        // Branches are tried in order and only the first match runs. forceScroll skips the
        // direction checks on the two overlap cases.
        if ((rect.bottom >= activity.pendingMarginTop) && ((!activity.movingUp) || (forceScroll))) {
            CameraPreviewActivity.access$4200(activity);
        } else if ((rect.top <= activity.pendingHeight) && ((activity.movingUp) || (forceScroll))) {
            CameraPreviewActivity.access$5700(activity, forceScroll);
        } else if ((rect.bottom + activity.downButton.getHeight() < activity.pendingMarginTop) &&
                (activity.cropControlsMoved) && (activity.movingUp)) {
            CameraPreviewActivity.access$4500(activity);
        } else if ((rect.top - Math.abs(activity.upButton.getHeight() - 10) > activity.pendingHeight) &&
                (activity.captionMovedDown) && (!activity.movingUp)) {
            CameraPreviewActivity.access$4800(activity);
        }
        // A forced pass also re-applies the current caption margin.
        if (forceScroll) {
            CameraPreviewActivity.access$5500(activity, activity.captionMarginTop, false);
        }
    }

    final CameraPreviewActivity activity;
    final boolean forceScroll;
}
