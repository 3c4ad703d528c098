/*
 * Declares callbacks for button presses, releases and state events. Press and release report
 * through their Boolean result.
 */
package com.seldezo.platform.input

import android.view.KeyEvent
import com.seldezo.client.core.PttButton

interface InputListener {
    fun onButtonPress(button: PttButton, event: KeyEvent?, repeatCount: Int): Boolean
    fun onButtonEvent(event: ButtonEvent)
    fun onButtonRelease(button: PttButton, event: KeyEvent?, repeatCount: Int): Boolean
}
