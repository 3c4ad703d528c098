/*
 * Delivers a finished location and the manager's contact to the listener that the LocationTimeout
 * holds weakly; nothing happens if the listener is gone.
 */
package com.seldezo.platform

internal class LocationResultTask(
        internal val task: LocationGeocodeTask,
        internal val latitude: Double,
        internal val longitude: Double,
        internal val address: String?,
        internal val accuracy: Double
): Runnable {
    override fun run() {
        val lr = LocationTimeout.getListenerRef(task.manager)
        if (lr != null) {
            val l = lr.get()
            l?.onLocation(LocationTimeout.getContact(task.manager), latitude, longitude, address, accuracy)
        }
    }
}
