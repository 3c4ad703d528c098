/*
 * Adds or removes observers for a whole ConfigSet at once.
 */
package com.seldezo.client.core

interface ConfigObserverRegistry {
    fun addObserver(settings: ConfigSet)

    fun removeObserver(settings: ConfigSet)
}
