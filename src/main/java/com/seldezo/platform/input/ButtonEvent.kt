/*
 * Pairs a button with a press type and count; the key-code constructor sets count zero.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

class ButtonEvent(val button: PttButton, val state: PressType, val count: Int = 0) {
    constructor(keyCode: Int, state: PressType) : this(DummyHardwareButton(keyCode), state, 0)
}
