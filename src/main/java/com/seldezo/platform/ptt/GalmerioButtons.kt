/*
 * Detects Galmerio devices by a case-insensitive substring of the manufacturer and returns
 * Android's camera key code.
 */
package com.seldezo.platform.ptt

import android.view.KeyEvent
import com.seldezo.platform.SystemInformation

class GalmerioButtons {
	companion object {
		fun getCameraKeyCode(): Int {
			return KeyEvent.keyCodeFromString("KEYCODE_CAMERA")
		}

		fun isGalmerio(): Boolean {
			return SystemInformation.getManufacturer().lowercase().contains("galmerio")
		}
	}
}
