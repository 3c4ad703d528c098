/*
 * An end-shift state that holds a single delay, in seconds.
 */
package com.seldezo.ui.endshift

data class ReconnectAttemptNeeded(val delaySeconds: Int) : EndShiftState() {
    override fun toString(): String = "RecconnectAttemptNeeded(delaySeconds=$delaySeconds)"
}
