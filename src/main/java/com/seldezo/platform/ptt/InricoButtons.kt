/*
 * Recognizes Inrico devices by an exact brand match and maps paired up/down extension-key
 * broadcasts to one key code each, 229 to 233, or -1 otherwise; only key code 231 counts as an
 * Inrico button.
 */
package com.seldezo.platform.ptt

import android.os.Build

class InricoButtons {
	companion object {
		fun isInricoButton(button: HardwarePttButton) =
			Build.BRAND == "Inrico" && button.keyCode == 231

		fun getInricoKeyCode(action: String) =
			if (Build.BRAND == "Inrico") {
				when (action) {
					"com.dfl.a9.camup",
					"com.dfl.a9.camdown" -> 229

					"com.android.extKey.voice.down",
					"com.android.extKey.voice.up" -> 230

					"com.android.extKey.one.up",
					"com.android.extKey.one.down" -> 231

					"com.android.extKey.two.up",
					"com.android.extKey.two.down" -> 232

					"com.android.extKey.three.down",
					"com.android.extKey.three.up" -> 233

					else -> -1
				}
			} else {
				-1
			}
	}
}
