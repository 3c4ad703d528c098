/*
 * Counts the repeats played for one id; setting a new limit subtracts the repeats already played,
 * with a floor of zero.
 */
package com.seldezo.ui.notifications.alerts

class AlertCounter(limit: Int) {
    private var remaining = limit
    private var count = 0

    val isDone: Boolean get() = remaining < 1

    fun recordRepeat() {
        ++count
        if (remaining > 0) {
            --remaining
        }
    }

    fun adjustLimit(limit: Int) {
        remaining = Math.max(0, limit - count)
    }
}
