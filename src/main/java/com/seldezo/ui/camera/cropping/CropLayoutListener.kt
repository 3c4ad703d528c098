package com.seldezo.ui.camera.cropping

import android.view.View
import android.view.ViewTreeObserver

/**
 * Once the content view has its size, the crop view may use at most that size; the listener then
 * removes itself.
 */
class CropLayoutListener(private val activity: CameraCropActivity, private val content: View) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (content.width <= 0 || content.height <= 0) {
            return
        }
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
        activity.cropView?.apply {
            setMaxHeight(content.height)
            setMaxWidth(content.width)
        }
    }
}
