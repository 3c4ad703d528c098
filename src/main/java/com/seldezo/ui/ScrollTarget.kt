/*
 * Area that a ViewportScrollListener tracks: its visible and last rects, plus a setter for new
 * bounds.
 */
package com.seldezo.ui

import android.graphics.Rect

interface ScrollTarget {

	val isVisible: Boolean
	val lastRect: Rect
	val visibleRect: Rect
	fun setBounds(visibleBounds: Rect)
}
