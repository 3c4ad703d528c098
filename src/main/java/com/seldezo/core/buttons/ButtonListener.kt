package com.seldezo.core.buttons

/** Hears of changes to a PTT button's live state (a BLE button's signal or battery). */
fun interface ButtonListener {
	/** [buttonId] is the button's id (a BLE button's MAC address). Called on the main thread. */
	fun onPttButtonChanged(buttonId: String)
}
