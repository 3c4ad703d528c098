/*
 * Event with code 6 holding mutable JSON payloads, two flags and a time range.
 */
package com.seldezo.client.core.events

import org.json.JSONArray
import org.json.JSONObject

class LogonEvent(@JvmField var info: JSONObject?, @JvmField var details: JSONObject?, @JvmField var items: JSONArray?, @JvmField var enabled: Boolean, @JvmField var allowed: Boolean, @JvmField var startTime: Long, @JvmField var endTime: Long) : Event(6) {

    /**
     * Set once; a null info or a missing key yields 0.
     */
    @JvmField
    val features = info?.optLong("features") ?: 0L
}
