/*
 * Two callbacks: one when something starts and one when it changes.
 */
package com.seldezo.client.core

interface Listener {
    fun onStart()

    fun onChange()
}
