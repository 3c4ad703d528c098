/*
 * Holds a name and an array of server addresses, each with a getter and a setter.
 */
package com.seldezo.client.core

import app.transport.ServerAddress

interface SettingsStore {

    fun setItems(addresses: Array<ServerAddress>)

    fun getItems(): Array<ServerAddress>

    fun getName(): String

    fun setName(name: String)
}
