package com.seldezo.platform.monitor

import android.os.SystemClock
import com.seldezo.platform.AppServices
import com.seldezo.ui.EventListener

/**
 * Follows whether the app's screens are in front (the application's focus callbacks): logs each
 * change and keeps when the app was last in front, for the status and feedback reports.
 */
class ScreenMonitor private constructor() : EventListener {
	@Volatile
	private var foreground = false

	@Volatile
	private var changedAt = 0L

	@Volatile
	private var lastForegroundAt = 0L

	fun isForeground(): Boolean = foreground

	/** Elapsed-realtime (ms) of the last change, 0 before any. */
	fun getChangedAt(): Long = changedAt

	/** Elapsed-realtime (ms) the app was last in front (now, while it is), 0 if never. */
	fun getLastForegroundAt(): Long = if (foreground) SystemClock.elapsedRealtime() else lastForegroundAt

	override fun onFocusChanged(focused: Boolean) {
		if (focused == foreground && changedAt != 0L) {
			return
		}
		val now = SystemClock.elapsedRealtime()
		if (foreground) {
			lastForegroundAt = now
		}
		foreground = focused
		changedAt = now
		AppServices.getLogger().info(if (focused) "(UI) App in foreground" else "(UI) App in background")
	}

	companion object {
		@JvmField
		val INSTANCE = ScreenMonitor()
	}
}
