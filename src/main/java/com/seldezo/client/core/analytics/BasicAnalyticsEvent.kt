/*
 * Collects analytics properties under an event id. Each non-null value goes into a map, and values
 * of the supported primitive, string, byte-array and Bundle types also go into an Android Bundle.
 * Flags start at FLAG_MAP and can only gain bits.
 */
package com.seldezo.client.core.analytics

import android.os.Bundle

class BasicAnalyticsEvent(private val eventId: String) : AnalyticsEvent {

    companion object AnalyticsEventCompanion {
        /**
         * Equals 2, and every event starts with this bit set.
         */
        const val FLAG_MAP: Int = 1.shl(1)
    }

    private val properties: HashMap<String, Any> = HashMap()
    private val bundle = Bundle()
    private var flags = FLAG_MAP

    override fun put(key: String, value: Any?): AnalyticsEvent {
        this.putProperty(key, value)
        return this
    }

    override fun getBundle(): Bundle {
        return this.bundle
    }

    override fun getFlags(): Int {
        return this.flags
    }

    override fun getId() = eventId

    override fun toString(): String {
        val builder = StringBuilder("Analytics Event: $eventId\n")
        builder.append("Flags: $flags\n")
        for ((key, value) in properties) {
            builder.append("$key : $value,\n")
        }
        return builder.toString()
    }

    fun withFlags(flags: Int): BasicAnalyticsEvent {
        // ORs the argument into the current flags, so FLAG_MAP is never cleared; for example,
        // withFlags(1) yields 3.
        this.flags = flags or this.flags
        return this
    }

    override fun getParams(): Map<String, Any> {
        // Returns the live map, so later puts show up in it.
        return properties
    }

    fun putProperty(key: String, value: Any?): BasicAnalyticsEvent {
        // Null values are dropped, leaving any earlier value for the key untouched.
        value ?: return this
        properties[key] = value
        when (value) {
            is Boolean -> bundle.putBoolean(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Byte -> bundle.putByte(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is String -> bundle.putString(key, value)
        }
        return this
    }
}
