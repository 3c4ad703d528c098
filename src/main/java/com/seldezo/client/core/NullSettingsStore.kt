/*
 * Acts as a UserSettings that holds no state. Getters return empty values, null, false or the
 * default argument passed in. Setters and bulk operations such as load, syncChannels and
 * applyContacts do nothing. Since nothing is kept, call order never matters, and no call affects a
 * later one.
 */
package com.seldezo.client.core

import app.collections.ItemList
import app.contacts.ContactList
import app.transport.ServerAddress
import com.seldezo.client.core.emergency.EmergencyManager
import com.seldezo.platform.ObjectList
import org.json.JSONObject

/**
 * No-op UserSettings, in place while no account's settings are loaded: every write is discarded and
 * nothing is stored, so reads give the caller's default, nothing is remembered and nothing blocks.
 */
class NullSettingsStore : UserSettings {

    /**
     * An empty array, never null.
     */
    override fun getItems(): Array<ServerAddress> = emptyArray()

    override fun setItems(servers: Array<ServerAddress>) {}

    override fun getName(): String = ""

    override fun setName(search: String) {}

    override fun hasFlag4(): Boolean = false

    override fun isNotBlocked(): Boolean = true

    override fun isFeature8Enabled(): Boolean = false

    /**
     * Returns false for any input, since no flags are stored.
     */
    override fun setFlags(flags: Long, flagsOffset: Long): Boolean = false

    override fun setFeatures(features: Long) {}

    /** A fresh empty list on every call; this store keeps nothing that is added to it. */
    override fun getRecentChannelSearches(): ItemList? = ObjectList()

    override fun addRecentChannelSearch(name: String?) {}

    override fun clearRecentChannelSearches() {}

    override fun addOfflineMessage(user: String?, conversation: Boolean, timestamp: Long, groupId: Int) {}

    /**
     * Returns false: there is never an entry to remove.
     */
    override fun removeOfflineMessage(user: String?, conversation: Boolean, timestamp: Long, groupId: Int): Boolean = false

    override fun clearOfflineMessages() {}

    /** The floor AccountSettingsStore applies (256 KB) while no account's value is known. */
    override fun getMaxPacketSize(): Int = 256 * 1024

    /**
     * Ignored; getMaxPacketSize keeps returning 256 KB.
     */
    override fun setMaxPacketSize(value: Int) {}

    override fun setGain(user: String?, gain: Int) {}

    /**
     * Always the caller's defaultValue, whatever gain was set earlier for user.
     */
    override fun getGain(user: String?, defaultValue: Int): Int = defaultValue

    override fun setChannelEnabled(name: String?, connected: Boolean) {}

    override fun setAdhoc(name: String?, subscribers: ItemList?) {}

    /**
     * Null rather than an empty list, unlike getRecentChannelSearches.
     */
    override fun getAdhocList(name: String?): List<*>? = null

    override fun removeAdhoc(name: String?) {}

    override fun setContact(name: String?, type: Int, index: Int, ts: Long, dts: Long) {}

    override fun setContactStatus(name: String?, type: Int) {}

    override fun setMutedUser(name: String?, type: Int, muted: Boolean) {}

    /**
     * The config getters return their defaultValue argument for every key, and the matching
     * setters drop the value.
     */
    override fun getConfigBoolean(key: String, defaultValue: Boolean): Boolean = defaultValue

    override fun setConfigBoolean(key: String, value: Boolean) {}

    override fun getConfigString(key: String, defaultValue: String?): String? = defaultValue

    override fun setConfigString(key: String, value: String?) {}

    override fun getConfigLong(key: String, defaultValue: Long): Long = defaultValue

    override fun setConfigLong(key: String, value: Long) {}

    /**
     * Null, as setDefaultContact keeps nothing.
     */
    override fun getDefaultContact(): String? = null

    override fun setDefaultContact(contact: String?) {}

    override fun setWidgets(widgets: JSONObject?) {}

    override fun getWidgets(): JSONObject? = null

    override fun isMutedChannelUser(name: String?): Boolean = false

    /**
     * Returns false and stores nothing, so isMutedChannelUser stays false for the same name.
     */
    override fun addMutedChannelUser(name: String?): Boolean = false

    override fun removeMutedChannelUser(name: String?) {}

    override fun pruneAdhocs(contacts: ContactList?) {}

    override fun applyContacts(contacts: ContactList?) {}

    override fun applyMutedUsers(contacts: ContactList?) {}

    override fun syncChannels(contacts: ContactList?, addNewChannelsAsEnabled: Boolean, emergencyManager: EmergencyManager) {}

    /**
     * Ignores account and network; the store is still empty afterwards.
     */
    override fun load(account: String?, network: String?) {}

    /**
     * Not part of UserSettings, and it does nothing.
     */
    fun removePair(first: String?, second: String?) {}
}
