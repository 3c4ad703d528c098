/*
 * Decides when touches on a view become a drag of the panel's seek bar. Each event first goes to a
 * gesture detector built by the panel. A press is copied and held, and only a horizontal move
 * beyond the system touch slop starts a drag; at that point the held press is replayed to the seek
 * bar. The drag flag lives on the panel, and onTouch returns it.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class SeekBarTouchListener : View.OnTouchListener {

    /**
     * Copy of the last press, kept until a drag starts or the touch ends; it is recycled whenever
     * it is cleared.
     */
    private var downEvent: MotionEvent? = null
    private val gestureDetector: GestureDetector?
    private val touchSlop: Int

    internal constructor(owner: HistoryPanel, listIndex: Int) {
        this.owner = owner
        touchSlop = ViewConfiguration.get(owner.getActivity()).scaledTouchSlop
        gestureDetector = HistoryPanel.createGestureDetector(owner, listIndex)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Without a seek bar, events are not processed and only the panel's current drag state is
        // returned.
        if (owner.getSeekBar() == null) {
            return owner.isDragging()
        }

        val action: Int = event.getAction()

        gestureDetector?.onTouchEvent(event)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // The event is copied because the framework reuses the passed event after
                // dispatch.
                downEvent = MotionEvent.obtain(event)
                owner.setSeekPending(false)
                view.setSelected(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val down = downEvent
                if (down != null) {
                    // Ignore moves that stay within the touch slop
                    if (!(Math.abs(event.getX() - down.getX()) > touchSlop)) {
                        return true
                    }
                    if (!owner.isDragging()) {
                        owner.setDragging(true)
                        // Replaying the held press makes the seek bar begin from where the finger
                        // went down.
                        owner.getSeekBar()?.onTouchEvent(down)
                    }

                    down.recycle()
                    downEvent = null
                } else if (!owner.isDragging()) {
                    owner.setDragging(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel both end the drag and free any held copy, so the next press starts
                // fresh.
                owner.getSeekBar()?.setSelected(false)

                owner.setDragging(false)
                val down = downEvent
                if (down != null) {
                    down.recycle()
                    downEvent = null
                }
            }
        }

        return owner.isDragging()
    }

    private val owner: HistoryPanel
}
