/*
 * Declares a single action that takes no arguments and returns nothing.
 */
package com.seldezo.ui

interface Callback {
    fun onAction()
}
