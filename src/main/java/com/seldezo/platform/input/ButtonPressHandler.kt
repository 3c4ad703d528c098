/*
 * Consumes only action 2 from a StoneMountainButton, asking the session to reset its audio route;
 * anything else is returned as NOT_HANDLED.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.ptt.StoneMountainButton

class ButtonPressHandler(private val listener: ClientSession?) {
    fun handleButton(button: PttButton, action: Int): KeyHandleResult {
        if (button !is StoneMountainButton || action != 2) {
            return KeyHandleResult.NOT_HANDLED
        } else {
            listener?.resetAudioRoute()
            return KeyHandleResult.HANDLED
        }
    }
}
