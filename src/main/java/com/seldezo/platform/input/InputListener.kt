package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.Button2

/**
 * Receives button press, release and gesture events. Press and release return true when consumed.
 */
interface InputListener {
    fun onButtonPress(button: Button2, event: KeyEvent?, repeatCount: Int): Boolean
    fun onButtonEvent(event: ButtonEvent)
    fun onButtonRelease(button: Button2, event: KeyEvent?, repeatCount: Int): Boolean
}
