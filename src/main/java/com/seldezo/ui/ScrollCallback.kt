/*
 * Scroll hooks for list views: separate calls for regular and fling scrolling that carry
 * visible-range counts, plus an idle notification.
 */
package com.seldezo.ui

import android.widget.AbsListView

interface ScrollCallback {
    fun onScrolled(view: AbsListView?, firstVisibleItem: Int, itemCount: Int, totalItemCount: Int)
    fun onFlingScrolled(view: AbsListView?, firstVisibleItem: Int, itemCount: Int, totalItemCount: Int)
    fun onScrollIdle()
}
