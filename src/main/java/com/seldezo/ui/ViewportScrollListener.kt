/*
 * On a size change, if the target's visible rect differs from its last one, it stores the new
 * bounds, hides the scroll view and posts UiTaskRunnable code 16 to continue the work.
 */
package com.seldezo.ui

import android.view.View

class ViewportScrollListener(@JvmField val target: ScrollTarget, @JvmField val scrollView: ScrollViewEx, @JvmField val anchor: View?, @JvmField val animate: Boolean) : SizeListener {

	override fun onSizeChanged(width: Int, height: Int) {
		val visibleRect = target.visibleRect
		if (visibleRect == target.lastRect) {
			return
		}
		target.setBounds(visibleRect)
		scrollView.visibility = View.INVISIBLE
		SeldezoBase.getInstance().postRunnable(UiTaskRunnable(16, this), 0)
	}
}
