/*
 * Judges one GPS fix. A fix with accuracy 70 or less marks a geocode as pending and starts it on a
 * new thread. A fix between 70 and 500 replaces the stored fix when none is stored or isBetterThan
 * prefers it. Worse fixes are dropped.
 */
package com.seldezo.platform

import com.seldezo.platform.gps.GpsFix

internal class LocationAccuracyTask(
        internal val manager: LocationTimeout,
        internal val fix: GpsFix
): Runnable {
    override fun run() {
        if (LocationTimeout.isPending(manager)) return
        if (fix.accuracy > 70.0) {
            if (LocationTimeout.getLocation(manager) == null || fix.isBetterThan(LocationTimeout.getLocation(
                            manager
                    ))) {
                if (fix.accuracy <= 500.0) {
                    LocationTimeout.setLocation(manager, fix)
                }
            }
        } else {
            LocationTimeout.setPending(manager, true)
            val task = LocationGeocodeTask(manager, fix)
            Thread(task).start()
        }
    }
}
