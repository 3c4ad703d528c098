package com.seldezo.core.buttons

import com.seldezo.platform.PlatformAudioController
import com.seldezo.platform.StringCallback

/**
 * The signal strength and battery level of the BLE PTT buttons, as the BLE button controller
 * reads them. While any listener is added the controller keeps reading them (about every 5 s) and
 * each new reading is passed on with the button's address.
 */
class ButtonMonitor(val controller: PlatformAudioController) {
	private val callbacks = HashMap<ButtonListener, StringCallback>()

	fun addListener(listener: ButtonListener) {
		val callback: StringCallback
		synchronized(callbacks) {
			if (callbacks.containsKey(listener)) {
				return
			}
			callback = object : StringCallback {
				override fun onMessage(message: String?) {
					if (message != null) {
						listener.onPttButtonChanged(message)
					}
				}
			}
			callbacks[listener] = callback
		}
		controller.addReadingListener(callback)
	}

	fun removeListener(listener: ButtonListener) {
		val callback = synchronized(callbacks) { callbacks.remove(listener) } ?: return
		controller.removeReadingListener(callback)
	}

	/** The last signal strength read (dBm, negative), or null when none was read. */
	fun getRssi(buttonId: String?): Int? {
		if (buttonId == null) {
			return null
		}
		return controller.getRssi(buttonId)?.getCount()
	}

	/** The last battery level read (percent), or null when none was read. */
	fun getBattery(buttonId: String?): Int? {
		if (buttonId == null) {
			return null
		}
		return controller.getBatteryLevel(buttonId)?.getCount()
	}
}
