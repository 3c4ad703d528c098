/*
 * Infers soft-keyboard visibility on each global layout by comparing the root view's height with
 * the visible window frame, and notifies the screen only when that result changes.
 */
package com.seldezo.ui

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

class KeyboardVisibilityListener internal constructor(
    private val activity: SessionScreen,
    private val rootView: View
) : ViewTreeObserver.OnGlobalLayoutListener {

    private var keyboardShown: Boolean = false
    /**
     * 100 dp converted to pixels; at density 2.0 this is 200 px.
     */
    private val thresholdPx: Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100f,
            this.activity.getContext().getResources().getDisplayMetrics()
        ).roundToInt()

    private val visibleFrame: Rect = Rect()

    public override fun onGlobalLayout() {
        this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame)
        // At density 2.0, a 2000 px root over a 1400 px frame leaves 600 px covered, which is more
        // than 200, so the keyboard counts as shown.
        val keyboardVisible: Boolean = this.rootView.getRootView().getHeight() - this.visibleFrame.height() > this.thresholdPx
        if (keyboardVisible == this.keyboardShown) {
            return
        }
        this.keyboardShown = keyboardVisible
        this.activity.onKeyboardVisibilityChanged(keyboardVisible)
    }

}
