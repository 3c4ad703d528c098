package com.seldezo.platform

import app.contacts.Contact
import app.contacts.ContactItem

/**
 * The location request of a "send location" screen for [contact]: asks the location tracker for a
 * fix and, when started with a timeout, tells [listener] once [timeoutMs] passed without one (see
 * [LocationTimeout]). The listener is held weakly.
 */
class LocationTimer(contact: Contact, listener: LocationListener, timeoutMs: Long) {
	private val timeout: LocationTimeout = LocationTimeout(
		contact as? ContactItem ?: throw IllegalArgumentException("Location is sent only to contact list entries"),
		listener,
		timeoutMs
	)

	@Volatile
	private var released = false

	/**
	 * Requests a location; with [withTimeout] the timeout starts too, otherwise it starts when the
	 * user confirms (setRunning(true)).
	 */
	fun setRunning(withTimeout: Boolean) {
		if (released) {
			return
		}
		if (withTimeout) {
			timeout.dispatchStart()
		}
		timeout.scheduleUpdate(false)
	}

	/**
	 * The user confirmed while no fix is there yet (SendLocationActivity.stopTimerIfReady): the wait
	 * for the fix is limited from now on, the location request goes on.
	 */
	fun stop() {
		if (!released) {
			timeout.dispatchStart()
		}
	}

	/** Ends the timeout and the location request, and ignores any later setRunning. */
	fun release() {
		released = true
		timeout.dispatchStop()
	}
}
