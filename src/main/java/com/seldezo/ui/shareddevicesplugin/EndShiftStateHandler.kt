package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.endshift.EndShiftState

/**
 * Gets the state an end shift request ends in.
 */
interface EndShiftStateHandler {
    fun handleState(state: EndShiftState)
}
