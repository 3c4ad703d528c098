package com.seldezo.platform

import android.content.Intent
import com.seldezo.ui.Svc
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the charger from the power broadcasts that PowerManagerReceiver hands over while the
 * service runs. Each change is logged, passed to the listeners, and makes the service re-check its
 * media (wake) monitor, which depends on the battery state.
 */
class PowerStateMonitor private constructor() {
	fun interface Listener {
		fun onPowerChanged(connected: Boolean)
	}

	private val listeners = CopyOnWriteArrayList<Listener>()

	/** Null until the first power broadcast arrives. */
	@Volatile
	private var connected: Boolean? = null

	fun isPowerConnected(): Boolean = connected == true

	fun hasState(): Boolean = connected != null

	fun addListener(listener: Listener) {
		listeners.addIfAbsent(listener)
	}

	fun removeListener(listener: Listener) {
		listeners.remove(listener)
	}

	fun onPowerIntent(intent: Intent?) {
		val value = when (intent?.action) {
			Intent.ACTION_POWER_CONNECTED -> true
			Intent.ACTION_POWER_DISCONNECTED -> false
			else -> return
		}
		val changed = connected != value
		connected = value
		if (!changed) {
			return
		}
		AppGlobals.getLogger().info(if (value) "Power connected" else "Power disconnected")
		for (listener in listeners) {
			listener.onPowerChanged(value)
		}
		Svc.getInstance()?.refreshMediaMonitor()
	}

	companion object {
		private val instance = PowerStateMonitor()

		@JvmStatic
		fun getInstance(): PowerStateMonitor = instance
	}
}
