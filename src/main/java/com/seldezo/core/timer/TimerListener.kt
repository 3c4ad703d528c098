package com.seldezo.core.timer

/** Called when a timer it was given to fires, with the timer's id. */
interface TimerListener {
    fun onTimer(id: Long)
}
