/*
 * Maps Crosscall function-key broadcast actions to a key code: 300 on the ACTION-X3 model, 416 on
 * other Crosscall models, and -1 for any other action or brand.
 */
package com.seldezo.platform.ptt

import android.os.Build
import app.collections.StringUtils

class CrosscallButtons {
    companion object {
        fun getCrosscallKeyCode(action: String): Int {
            if (StringUtils.compareNullSafe(android.os.Build.BRAND, "CROSSCALL") != 0) {
                return -1
            }

            when (action) {
                "android.intent.action.FUNCTION_KEY_RELEASED",
                "android.intent.action.FUNCTION_KEY_DOWN_PRESSED",
                "android.intent.action.FUNCTION_KEY1_DOWN_PRESSED",
                "android.intent.action.FUNCTION_KEY1_RELEASED" -> {
                    // Build.MODEL is uppercased, so model names that differ only in case also
                    // match.
                    if (Build.MODEL.uppercase() == "ACTION-X3") {
                        return 300
                    }
                    return 416
                }
            }

            return -1
        }
    }
}
