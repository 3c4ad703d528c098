/*
 * Push Listenable for when push is unavailable. It is always disabled, has no token or key,
 * reports the same fixed title and detail as PushTokenProvider, and ignores listener calls.
 */
package com.seldezo.platform

import app.collections.Listener
import app.collections.Listenable

class NoOpPushProvider : Listenable {
	override val subtitle: String?
		get() = null

	override val title: String
		get() = "fcm_token"

	override val detail: String?
		get() = "fcm_project"

	override val key: String?
		get() = null

	override val isEnabled: Boolean
		get() = false

	override fun addListener(observer: Listener) {
	}

	override fun removeListener(observer: Listener) {
	}

	override fun reset() {
	}
}
