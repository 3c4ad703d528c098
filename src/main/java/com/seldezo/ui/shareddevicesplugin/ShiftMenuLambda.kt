package com.seldezo.ui.shareddevicesplugin

import com.seldezo.ui.endshift.EndShiftState

// end shift state callback, kinds 0 and 1 both pass the state to the handler
class ShiftMenuLambda(val kind: Int, val target: Any) : (EndShiftState) -> Unit {
    /**
     * The target must be an EndShiftStateHandler; any other kind throws NullPointerException.
     */
    override fun invoke(state: EndShiftState) {
        when (kind) {
            0, 1 -> (target as EndShiftStateHandler).handleState(state)
            else -> throw NullPointerException()
        }
    }
}
