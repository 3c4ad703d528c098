/*
 * Runs when a location request's wait ends. Unless a geocode is already pending or a newer request
 * replaced this one, it geocodes the stored fix on a new thread, or tells the listener the request
 * timed out without one.
 */
package com.seldezo.platform

internal class DelayedLocationTask(
    internal val manager: LocationTimeout,
    internal val requestId: Long
) : Runnable {

    override fun run() {
        if (LocationTimeout.isPending(manager))
            return
        if (manager.lastUpdate == requestId) {
            val fix = LocationTimeout.getLocation(manager)
            if (fix != null) {
                LocationTimeout.setPending(manager, true)
                val task = LocationGeocodeTask(manager, fix)
                Thread(task).start()
            } else {
                val lr = LocationTimeout.getListenerRef(manager)
                if (lr != null) {
                    val l = lr.get()
                    l?.onTime(requestId)
                }
            }
        }
    }
}
