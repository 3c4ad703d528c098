/*
 * Declares hooks for start, for each result that carries an Event, and for stop.
 */
package com.seldezo.ui.addon

import com.seldezo.client.core.events.Event

interface AddOnCallback {
    fun onStart()
    fun onResult(e: Event)
    fun onStop()
}
