package com.seldezo.pttbuttons

import com.seldezo.platform.AppServices
import com.seldezo.platform.BluetoothAudioState
import com.seldezo.platform.ConnectionListener

/**
 * Follows the Bluetooth headset the audio router talks to (AudioRouter.addMonitor): each change
 * of the headset or its audio link is logged, and the PTT button screens are told to refresh, as
 * the headset keys' buttons depend on the headset being there.
 */
class HeadsetConnectionMonitor : ConnectionListener {
	@Volatile
	private var connectedDevice: String? = null

	/** The headset whose audio is active, or null. */
	fun getConnectedDevice(): String? = connectedDevice

	override fun onStatus(ready: Boolean, deviceName: String?) {
		val previous = connectedDevice
		connectedDevice = if (ready) deviceName else null
		if (previous == connectedDevice) {
			return
		}
		AppServices.getLogger().info("(BUTTONS) Headset " + (if (ready) "connected: " + deviceName else "disconnected: " + previous))
		buttonsChanged()
	}

	override fun onEnabledChanged(enabled: Boolean) {
		AppServices.getLogger().info("(BUTTONS) Bluetooth headset audio " + (if (enabled) "enabled" else "disabled"))
		if (!enabled) {
			connectedDevice = null
		}
		buttonsChanged()
	}

	override fun onClosed() {
		if (connectedDevice != null) {
			connectedDevice = null
			buttonsChanged()
		}
	}

	override fun onChanged(oldState: BluetoothAudioState?, newState: BluetoothAudioState?) {
		if (oldState != newState) {
			buttonsChanged()
		}
	}

	private fun buttonsChanged() {
		AppServices.getSettingsEvents().notifyChanged("pttButtons")
	}
}
