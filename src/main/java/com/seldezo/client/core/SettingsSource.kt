/*
 * Lists its keys and returns a value holder for a key, possibly null.
 */
package com.seldezo.client.core

interface SettingsSource {
    fun getKeys(): Iterable<*>

    fun getValue(key: String): ValueHolder?
}
