package com.seldezo.ui.viewpager

/**
 * Listener for tab size changes.
 */
interface OnViewPagerTabSizeChangedListener {
    /**
     * Called when the tab size changes.
     */
    fun onTabSizeChanged()
}
