package com.seldezo.platform.input

import com.seldezo.platform.timer.BackgroundTimer

/**
 * A timer task which prunes expired key-events from the backstack.
 */
internal class BackstackPruneTask(
    private val timer: BackgroundTimer
) : Runnable {
    override fun run() {
        // Stops its own timer after a single prune, so each task runs once.
        PressBackstack.prune(PressBackstack.instance)
        timer.stop()
    }
}
