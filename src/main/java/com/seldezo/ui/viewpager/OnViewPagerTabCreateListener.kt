package com.seldezo.ui.viewpager

import android.view.View

/**
 * Creates tab views for the view pager strip.
 */
interface OnViewPagerTabCreateListener {
    /**
     * Creates a view that will serve as a tab item in view pager strip.
     *
     * @param index Index of tab item to be created.
     * @return View that will be added to title strip.
     */
    fun createTab(index: Int): View
}
