package com.seldezo.pttbuttons

import com.seldezo.platform.AppGlobals

/** The link to one BLE PTT button (by MAC address), as the BLE button controller sees it. */
class BleButtonConnection(val address: String?) {
	/** The device is connected (its GATT link is up). */
	fun isConnected(): Boolean {
		val id = address ?: return false
		val controller = AppGlobals.getBleButtonController() ?: return false
		return controller.isDeviceConnected(id)
	}

	/** A connection attempt is in progress. */
	fun isConnecting(): Boolean = AppGlobals.getBleButtonController()?.isActive() == true

	fun disconnect() {
		val id = address ?: return
		AppGlobals.getBleButtonController()?.disconnectDevice(id)
	}
}
