/*
 * Declares reset, per-button and release callbacks that a button listener implements.
 */
package com.seldezo.platform.input

import com.seldezo.client.core.PttButton

interface ButtonListener {
    fun onReset()
    fun handleButton(button: PttButton): Boolean
    fun onRelease()
}
