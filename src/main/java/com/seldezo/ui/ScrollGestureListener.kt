package com.seldezo.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.AbsListView

/**
 * Helper scroll gesture listener that can differ true scroll from fling.
 */
class ScrollGestureListener(callback: ScrollCallback) : GestureDetector.SimpleOnGestureListener(), AbsListView.OnScrollListener {

    private val callback: ScrollCallback = callback

    private var flinging: Boolean = false

    /**
     * Both fling and touch-scroll gestures set flinging, so list scrolls during a gesture go to
     * onFlingScrolled.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        flinging = true
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        flinging = true
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    /**
     * Scrolls with no gesture since the list was last idle go to onScrolled.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (flinging) {
            callback.onFlingScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount)
        } else {
            callback.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount)
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        // Only the idle state resets the flag and reports a stop. The other scroll states leave it
        // set.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            flinging = false
            callback.onScrollStopped()
        }
    }

    /**
     * When fling or real scroll is detected.
     */
    interface ScrollCallback {
        /**
         * When the list scrolls without a detected gesture.
         */
        fun onScrolled(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int)

        /**
         * When the list scrolls after a detected fling or scroll gesture.
         */
        fun onFlingScrolled(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int)

        /**
         * When the scrolling has stopped.
         */
        fun onScrollStopped()
    }
}
