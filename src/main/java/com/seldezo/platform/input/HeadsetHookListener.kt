package com.seldezo.platform.input

import com.seldezo.client.core.Button2

/**
 * Receives hook transitions from HeadsetKeyHandler. reset is called when its state is cleared.
 */
interface HeadsetHookListener {
    fun onHookDown(button: Button2)

    fun onHookUp(button: Button2)

    fun reset()
}
