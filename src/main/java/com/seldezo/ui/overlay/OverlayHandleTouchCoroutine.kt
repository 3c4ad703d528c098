/*
 * Waits the given number of milliseconds, then sends a ToastEvent to the environment's session, if
 * there is one.
 */
package com.seldezo.ui.overlay

import com.seldezo.ui.overlay.ContactOverlay as Overlay
import com.seldezo.client.core.events.ToastEvent

suspend fun Overlay.handleTouchDelayed(delay: Long) {
	kotlinx.coroutines.delay(delay)
	this.environment.session?.onEvent(ToastEvent(44, null, null, null, 1L))
}
