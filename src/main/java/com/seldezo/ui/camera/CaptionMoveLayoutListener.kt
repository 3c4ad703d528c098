package com.seldezo.ui.camera

import android.view.View
import android.view.ViewTreeObserver

/**
 * After the caption moved (without a touchscreen), puts the arrow buttons where they fit: the up
 * button goes below the caption when there is no room above it, the down button above the
 * caption when there is no room below it, and each returns to its place once there is room
 * again. A repositioning move keeps the caption where it was put.
 */
class CaptionMoveLayoutListener(private val activity: CameraPreviewActivity, private val repositioning: Boolean) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val caption = activity.captionLayout
        caption.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val parent = caption.parent as? View ?: return
        if (caption.top < activity.upButton.height) {
            activity.moveUpButtonBelowCaption(repositioning)
        } else if (activity.captionMovedDown) {
            activity.moveUpButtonAboveCaption()
        }
        if (caption.bottom + activity.downButton.height > parent.height) {
            activity.moveDownButtonAboveCaption()
        } else if (activity.controlsMoved) {
            activity.moveDownButtonBelowCaption()
        }
    }
}
