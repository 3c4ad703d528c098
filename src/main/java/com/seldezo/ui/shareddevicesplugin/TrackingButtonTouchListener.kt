package com.seldezo.ui.shareddevicesplugin

import android.view.MotionEvent
import android.view.View

/**
 * Passes touches on to the view and runs the [TrackingButton]'s actions
 * on touch down and touch up.
 */
internal class TrackingButtonTouchListener(private val button: TrackingButton) : View.OnTouchListener {

    /**
     * The view still handles every event itself; the button actions run after it, and returning
     * true consumes the event.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        view.onTouchEvent(event)
        when(event.action) {
            MotionEvent.ACTION_DOWN -> button.touchDownAction().invoke()
            MotionEvent.ACTION_UP -> button.touchUpAction().invoke()
        }
        return true
    }
}
