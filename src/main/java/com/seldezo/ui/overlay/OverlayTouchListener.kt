/*
 * Forwards every touch on the attached view to the overlay's handleTouch and returns its result as
 * the consumed flag.
 */
package com.seldezo.ui.overlay

import com.seldezo.ui.overlay.ContactOverlay as Overlay
import android.view.MotionEvent
import android.view.View

internal class OverlayTouchListener(private val overlay: Overlay): View.OnTouchListener {
	override fun onTouch(v: View, m: MotionEvent): Boolean {
		return overlay.handleTouch(m)
	}
}
