/*
 * Receives headset hook presses and releases from HeadsetKeyHandler, and a reset from its
 * clearState.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

interface HeadsetHookListener {
    fun onHookDown(button: PttButton)

    fun onHookUp(button: PttButton)

    fun reset()
}
