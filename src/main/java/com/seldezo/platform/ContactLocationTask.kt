/*
 * Submits the timeout's contact to the location tracker only while fixTime is still zero,
 * optionally posting a start task first, then reports the new fix time to the listener.
 */
package com.seldezo.platform

import com.seldezo.ui.SeldezoBase

internal class ContactLocationTask(private val contact: LocationTimeout, private val state: Boolean) : Runnable {
	override fun run() {
		if (contact.fixTime != 0L) {
			return
		}
		if (state) {
			SeldezoBase.getInstance().post(LocationTask(0, contact))
		}
		contact.fixTime = LocationTracker.getInstance().submitWithOptions(contact, null)
		val listener = contact.listenerRef.get()
		listener?.onUpdate(contact.fixTime, contact.lastUpdate)
	}
}
