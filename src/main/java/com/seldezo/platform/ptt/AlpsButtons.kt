/*
 * Maps broadcast action names to key codes only on devices whose brand is alps and whose
 * uppercased model is in the models list. On other devices, and for unknown actions, it returns
 * -1.
 */
package com.seldezo.platform.ptt

import android.os.Build

object AlpsButtons {
    private val models = arrayOf("N50A", "N55A", "N58A")

    fun keyCodeForAction(actionName: String): Int {
        var applicable = false
        if (Build.BRAND == "alps") {
            val model = Build.MODEL.uppercase()
            if (models.contains(model)) {
                applicable = true
            }
        }
        if (!applicable) {
            return -1
        }
        when (actionName) {
            "android.intent.action.button1Key" -> {
                return 230//0xe6
            }
            "android.intent.action.button2Key" -> {
                return 231//0xe7
            }
            "android.intent.action.PTT.down" -> {
                // PTT down and PTT up give the same code, 229.
                return 229//0xe5
            }
            "android.intent.action.PTT.up" -> {
                return 229//0xe5
            }
        }
        return -1
    }
}
