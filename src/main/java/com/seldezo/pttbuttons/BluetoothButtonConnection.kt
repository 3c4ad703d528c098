package com.seldezo.pttbuttons

import com.seldezo.platform.AudioDeviceController

/** The link to one Bluetooth SPP PTT button (by MAC address) in the SPP button service. */
class BluetoothButtonConnection(val address: String?, private val service: AudioDeviceController?) {
	/** The serial link to the device is up. False without a service. */
	fun isConnected(): Boolean {
		val s = service ?: return false
		return address != null && s.isDeviceAvailable(address)
	}

	fun disconnect() {
		service?.removeDevice(address)
	}
}
