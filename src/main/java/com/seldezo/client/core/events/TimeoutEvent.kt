/*
 * Event with code 151 carrying a duration as a Long.
 */
package com.seldezo.client.core.events

class TimeoutEvent(val duration: Long) : Event(151)
