package com.seldezo.ui.shareddevicesplugin

/**
 * Shows the shift state again when an event changed it.
 */
interface ShiftEventWatcher {
    fun refresh()
}
