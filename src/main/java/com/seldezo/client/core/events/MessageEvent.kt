/*
 * Event with code 150 wrapping a single IncomingMessage for listeners.
 */
package com.seldezo.client.core.events

import com.seldezo.client.core.IncomingMessage

class MessageEvent(val messageInContext: IncomingMessage) : Event(150)
