/*
 * A mutable box for one value of any type; getValue returns it as stored, null included.
 */
package com.seldezo.client.core

open class ValueHolder(private var value: Any?) {

    fun getValue(): Any? {
        var result: Any? = null
        val current = value
        if (current != null) {
            result = current
        }
        return result
    }

    fun setValue(value: Any?) {
        this.value = value
    }
}
