package com.seldezo.core

import lib.core.events.AppEvent
import shared.common.status.Status

/** Receives the client's events and its status changes. */
interface ClientEventListener {
    fun onEvent(event: AppEvent)

    fun onStatusChanged(oldStatus: Status?, newStatus: Status?)
}
