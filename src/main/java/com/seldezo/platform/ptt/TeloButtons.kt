/*
 * Resolves Telo device models and their PTT, P2, P3 and action-broadcast key codes. Every lookup
 * goes through getModel, which normalizes the model string and treats any device where
 * SublcdHelper.ensureManager succeeds as telo_te390, so isTeloDevice and the key-code getters
 * agree on the model. Unknown models give -1.
 */
package com.seldezo.platform.ptt

import com.seldezo.platform.AppGlobals
import com.seldezo.platform.SystemInformation
import com.seldezo.platform.Strings
import com.seldezo.ui.sublcd.SublcdHelper

/**
 * Used specifically for Telo devices.
 */
class TeloButtons {
	companion object {
		private val TELO_MODELS = listOf<String>("telo_m5", "telo_te390")

		fun isTeloKeyCode(keyCode:Int): Boolean {
			return if (isTeloDevice()) {
				val model = getModel()
                // Only the te390 counts here; an m5 device pressing key 281 still returns false.
                model == "telo_te390" && keyCode == getPttKeyCode()
            } else {
				false
			}
		}

        fun getP3KeyCode(): Int {
            val model = getModel()

            return when (model) {
                "telo_m5" -> 285
                "telo_te390" -> 11286
                else -> -1
            }
        }

        fun getP2KeyCode(): Int {
            val model = getModel()

            return when (model) {
                "telo_m5" -> 284
                "telo_te390" -> 11287
                else -> -1
            }
        }

        private fun getModel(): String {
            var model = Strings.lowerCase(SystemInformation.getModel()) ?: ""

            // The SublcdHelper check is enough on its own, so a device whose model contains
            // neither name still becomes telo_te390 when the manager is available. A null result
            // from lowerCase becomes an empty string.
            if (model.contains("telo_te390") || SublcdHelper.ensureManager(AppGlobals.getAppContext())) {
                model = "telo_te390"
            } else if (model.contains("telo_m5")) {
                model = "telo_m5"
            }

            return model
        }

		fun isTeloDevice(): Boolean {
			val model = getModel()

			return TELO_MODELS.contains(model) || SublcdHelper.ensureManager(AppGlobals.getAppContext())
		}

		/**
		 * Returns the PTT key code
		 */
		fun getPttKeyCode(): Int {
			val model = getModel()

			return when (model) {
				"telo_m5" -> 281
				"telo_te390" -> 267
                else -> -1
			}
		}

		fun isTeloHardwareButton(button: HardwarePttButton): Boolean {
			if (!isTeloDevice()) {
				return false
			}

			val pttKeyCode = getPttKeyCode()
			return button.keyCode == pttKeyCode
		}

        fun getKeyCodeForAction(action: String): Int {
            if (!isTeloDevice()) {
                return -1
            }

            // PTT broadcast codes differ from getPttKeyCode: the m5 gives 283 instead of 281 and
            // the te390 gives 266 instead of 267. Only the down actions of P2 and P3 are mapped.
            // The forward and backward actions return the te390 P3 and P2 codes, 11286 and 11287,
            // regardless of model.
            return when (action) {
                "android.intent.action.PTT.down",
                "android.intent.action.PTT.up" -> {
                    val model = getModel()
                    var pttKeyCode = -1
                    when (model) {
                        "telo_m5" ->
                            pttKeyCode = 283

                        "telo_te390" ->
                            pttKeyCode = 266

                        else -> {
                        }
                    }
                    pttKeyCode
                }

                "android.intent.action.P2.down" -> getP2KeyCode();
                "android.intent.action.P3.down" -> getP3KeyCode();
                "com.android.action.KEYCODE_FORWARD_NEW" -> 11286;
                "com.android.action.KEYCODE_BACKWARD" -> 11287;
                "com.android.action.KEYCODE_SURE" -> 11288;
                else -> -1
            }
        }
	}
}
