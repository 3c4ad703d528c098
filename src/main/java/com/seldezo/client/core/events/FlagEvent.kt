/*
 * Event with code 152 carrying a single boolean enabled flag.
 */
package com.seldezo.client.core.events

class FlagEvent(val enabled: Boolean) : Event(152)
