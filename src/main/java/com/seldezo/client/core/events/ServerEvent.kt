/*
 * Event with code 142, built from an optional connection mode.
 */
package com.seldezo.client.core.events

import com.seldezo.client.core.ConnectionMode

class ServerEvent(connectionMode: ConnectionMode?) : Event(142)
