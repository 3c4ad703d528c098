/*
 * Callback that receives a view's new left, top, right and bottom edges together with a width.
 */
package com.seldezo.ui

import android.view.View

interface LayoutBoundsListener {
	
	fun onBoundsChanged(view: View?, left: Int, top: Int, right: Int, bottom: Int, width: Int)
}
