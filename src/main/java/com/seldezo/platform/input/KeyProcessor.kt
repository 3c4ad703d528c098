package com.seldezo.platform.input

import android.view.KeyEvent

/**
 * Takes raw Android key events, returning a result, and also higher-level button events.
 */
interface KeyProcessor {
    fun onKeyEvent(event: KeyEvent): KeyHandleResult
    fun onEvent(event: ButtonEvent)
}
