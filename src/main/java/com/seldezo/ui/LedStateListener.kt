/*
 * The single callback that tells an LED controller to recompute its state.
 */
package com.seldezo.ui

interface LedStateListener {
    fun update()
}
