/*
 * A ConfigValue that can also be refreshed and closed.
 */
package com.seldezo.client.core

interface ConfigItemHandler : ConfigValue {
    fun refresh()

    fun close()
}
