package com.seldezo.platform.input

import com.seldezo.client.core.Button2

/**
 * Assignment callbacks. handleButton returns whether the button may be used.
 */
interface ButtonListener {
    fun onReset()
    fun handleButton(button: Button2): Boolean
    fun onRelease()
}
