package com.seldezo.platform

import com.seldezo.client.core.analytics.BasicAnalyticsEvent

/** Records named user actions as analytics events (held back until analytics is ready). */
class Tracker private constructor() {
	/** Sends an event with id [name] and no parameters. */
	fun addEvent(name: String) {
		Analytics.getInstance().send(BasicAnalyticsEvent(name))
	}

	/** Sends an event with id [name] and the given parameters. */
	fun addEvent(name: String, params: Map<String, Any?>) {
		val event = BasicAnalyticsEvent(name)
		for ((key, value) in params) {
			event.put(key, value)
		}
		Analytics.getInstance().send(event)
	}

	companion object {
		private val instance = Tracker()

		@JvmStatic
		fun getInstance(): Tracker = instance
	}
}
