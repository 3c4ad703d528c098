/*
 * Reacts once to a layout change: it removes itself from the host's sliding layout, then posts
 * UiTaskRunnable code 5 to the host's list view.
 */
package com.seldezo.ui

import android.view.View

class LayoutChangeScroller internal constructor(val owner: AutoGrowTextWatcher) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        owner.host.slidingLayout?.removeOnLayoutChangeListener(this)
        owner.host.listView?.post(UiTaskRunnable(5, this))
    }
}
