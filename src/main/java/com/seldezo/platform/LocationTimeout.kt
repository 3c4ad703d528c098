/*
 * Holds the location request state for one contact and turns every start, stop, progress, fix and
 * error event into a task posted through SeldezoBase. The listener is held weakly, so updates stop
 * reaching it once nothing else keeps it alive. fixTime starts at zero, and ContactLocationTask
 * submits to the tracker only while it is still zero. The companion exposes the same fields
 * through static getters and setters.
 */
package com.seldezo.platform

import app.collections.ProgressCallback
import app.collections.ProgressListener
import app.contacts.ContactItem
import com.seldezo.platform.gps.GpsFix
import com.seldezo.ui.SeldezoBase
import java.lang.ref.WeakReference

/**
 * Every callback only posts a task through SeldezoBase, so no state changes on the calling thread.
 */
class LocationTimeout(contact: ContactItem, listener: LocationListener, timeout: Long) : ProgressListener, ProgressCallback {
	val contact: ContactItem = contact
	fun dispatchStart() {
		SeldezoBase.getInstance().post(LocationTask(0, this))
	}
	fun dispatchStop() {
		SeldezoBase.getInstance().post(LocationTask(1, this))
	}
	/**
	 * When notify is true, a start task is posted before the submission; once fixTime is set,
	 * later calls still post a task, but it returns at once.
	 */
	fun scheduleUpdate(notify: Boolean) {
		SeldezoBase.getInstance().post(ContactLocationTask(this, notify))
	}
	override fun onUpdate(timerId: Long) {
		SeldezoBase.getInstance().post(DelayedLocationTask(this, timerId))
	}
	/**
	 * get returns null once the listener has been collected, and the listener call is then
	 * skipped.
	 */
	val listenerRef = WeakReference(listener)
	val interval: Long = timeout
	var lastUpdate: Long = 0
	/**
	 * Zero means not yet submitted; ContactLocationTask stores the tracker's result here.
	 */
	var fixTime: Long = 0
	var location: GpsFix? = null
	var pending = false
	override fun notifyFix(fix: GpsFix) {
		SeldezoBase.getInstance().post(LocationAccuracyTask(this, fix))
	}
	override fun notifyError(status: Int) {
		SeldezoBase.getInstance().post(LocationErrorTask(this, status))
	}
	/** Static access to a timeout's state, in the form the location tasks use. */
	companion object {
		@JvmStatic fun isPending(m: LocationTimeout): Boolean = m.pending
		@JvmStatic fun setPending(m: LocationTimeout, value: Boolean) { m.pending = value }
		@JvmStatic fun getLocation(m: LocationTimeout): GpsFix? = m.location
		@JvmStatic fun setLocation(m: LocationTimeout, fix: GpsFix?) { m.location = fix }
		@JvmStatic fun getListenerRef(m: LocationTimeout): WeakReference<LocationListener> = m.listenerRef
		@JvmStatic fun getContact(m: LocationTimeout): ContactItem = m.contact
		@JvmStatic fun getInterval(m: LocationTimeout): Long = m.interval
	}
}
