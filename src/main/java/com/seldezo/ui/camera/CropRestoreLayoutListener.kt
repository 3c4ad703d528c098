package com.seldezo.ui.camera

import android.view.View
import android.view.ViewTreeObserver

/**
 * Restores the caption handed back from the crop screen once the content view has its size; the
 * restore removes this one-shot listener.
 */
class CropRestoreLayoutListener(private val activity: CameraPreviewActivity, private val content: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (content.width > 0 && content.height > 0) {
            activity.restoreFromIntent(this, content)
        }
    }
}
