package com.seldezo.platform.input

/**
 * A mutable list of wrapped key events, with a flagged push and a press-handling query.
 */
interface KeyEventStack : MutableList<KeyEventWrapper> {
    fun pushEvent(
        event: KeyEventWrapper,
        flag: Boolean,
    )

    fun isHandlingPress(): Boolean
}
