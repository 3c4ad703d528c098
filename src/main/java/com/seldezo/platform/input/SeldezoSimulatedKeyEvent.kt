package com.seldezo.platform.input

import android.view.KeyEvent

/**
 * A key event the app makes itself (for example a web search intent passed on as a headset
 * key up). [origin] names what caused it, for the log.
 */
class SeldezoSimulatedKeyEvent(action: Int, keyCode: Int, val origin: String?) : KeyEvent(action, keyCode) {
	/** True for every simulated event, so handlers can tell it from a hardware key. */
	fun isSimulated(): Boolean = true

	override fun toString(): String = "SeldezoSimulatedKeyEvent(" + super.toString() + ", origin=" + origin + ")"
}
