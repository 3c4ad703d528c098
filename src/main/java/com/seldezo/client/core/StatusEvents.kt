/*
 * Receives busy-state changes and supplies the throttle interval.
 */
package com.seldezo.client.core

interface StatusEvents {
    fun onStatusChanged()

    fun getThrottleInterval(): Int
}
