package com.seldezo.platform.input

/**
 * Why PttKeyRouter routes the events recorded while a new button is added: the key went quiet
 * for the debounce time (TIMEOUT), or the final release came in (RELEASE).
 */
enum class InputAction {
    TIMEOUT,
    RELEASE,
}
