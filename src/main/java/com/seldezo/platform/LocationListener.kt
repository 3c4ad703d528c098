/*
 * Callbacks for errors, location results, delays and fix-time updates; ContactLocationTask calls
 * onUpdate.
 */
package com.seldezo.platform

import app.contacts.ContactItem

interface LocationListener {
	fun onError(e: Int)
	fun onLocation(contact: ContactItem?, code: Double, lastUpdateTime: Double, lon: String?, lastReportedTimestamp: Double)
	fun onTime(delay: Long)
	fun onUpdate(fixTime: Long, lastUpdate: Long)
}
