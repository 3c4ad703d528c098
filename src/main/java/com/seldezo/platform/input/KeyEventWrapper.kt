/*
 * Adapts an Android KeyEvent to KeyEventInfo, carrying a handling result and printing as the
 * event.
 */
package com.seldezo.platform.input

import android.view.KeyEvent

class KeyEventWrapper(
    val event: KeyEvent,
    override val result: KeyHandleResult
) : KeyEventInfo {
    override val keyCode: Int = event.keyCode
    override val repeatCount: Int = event.action

    override fun toString(): String {
        return event.toString()
    }
}
