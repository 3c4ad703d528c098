package com.seldezo.platform.input

/**
 * Exposes a key event's code, its handling result and repeat count.
 */
interface KeyEventInfo {
    val keyCode: Int
    val result: KeyHandleResult
    val repeatCount: Int
}
