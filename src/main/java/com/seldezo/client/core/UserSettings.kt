package com.seldezo.client.core

import app.collections.ItemList
import app.contacts.ContactList
import com.seldezo.client.core.emergency.EmergencyManager

import org.json.JSONObject

/**
 * The signed-in account's own settings (AccountSettingsStore keeps them per account and network):
 * server flags and features, recent channel searches, offline messages waiting, per-user gain,
 * channel, adhoc, contact and muted-user entries, keyed config values, the default contact and the
 * widgets.
 */
interface UserSettings : SettingsStore {
    fun hasFlag4(): Boolean

    fun isNotBlocked(): Boolean

    fun isFeature8Enabled(): Boolean

    /** True when flags or flagsOffset changed. */
    fun setFlags(flags: Long, flagsOffset: Long): Boolean

    fun setFeatures(features: Long)

    fun getRecentChannelSearches(): ItemList?

    fun addRecentChannelSearch(name: String?)

    fun clearRecentChannelSearches()

    /** Remembers a message from user that waits offline (conversation, its time and group). */
    fun addOfflineMessage(user: String?, conversation: Boolean, timestamp: Long, groupId: Int)

    /** True when such an offline message was remembered; it is then forgotten. */
    fun removeOfflineMessage(user: String?, conversation: Boolean, timestamp: Long, groupId: Int): Boolean

    fun clearOfflineMessages()

    /** The largest packet the server takes (the subscription's "mps"). */
    fun getMaxPacketSize(): Int

    fun setMaxPacketSize(value: Int)

    fun setGain(user: String?, gain: Int)

    fun getGain(user: String?, defaultValue: Int): Int

    fun setChannelEnabled(name: String?, connected: Boolean)

    /** Keeps the subscriber list of the adhoc conversation name. */
    fun setAdhoc(name: String?, subscribers: ItemList?)

    /** The subscriber names kept for the adhoc conversation name, null when none are kept. */
    fun getAdhocList(name: String?): List<*>?

    fun removeAdhoc(name: String?)

    /**
     * Keeps a contact's capabilities (image capability "i", free storage "f" and its duration
     * "df"); all zero removes the entry.
     */
    fun setContact(name: String?, type: Int, index: Int, ts: Long, dts: Long)

    fun setContactStatus(name: String?, type: Int)

    fun setMutedUser(name: String?, type: Int, muted: Boolean)

    fun getConfigBoolean(key: String, defaultValue: Boolean): Boolean

    fun setConfigBoolean(key: String, value: Boolean)

    fun getConfigString(key: String, defaultValue: String?): String?

    fun setConfigString(key: String, value: String?)

    fun getConfigLong(key: String, defaultValue: Long): Long

    fun setConfigLong(key: String, value: Long)

    fun getDefaultContact(): String?

    fun setDefaultContact(contact: String?)

    fun setWidgets(widgets: JSONObject?)

    fun getWidgets(): JSONObject?

    fun isMutedChannelUser(name: String?): Boolean

    fun addMutedChannelUser(name: String?): Boolean

    fun removeMutedChannelUser(name: String?)

    fun pruneAdhocs(contacts: ContactList?)

    fun applyContacts(contacts: ContactList?)

    fun applyMutedUsers(contacts: ContactList?)

    fun syncChannels(contacts: ContactList?, addNewChannelsAsEnabled: Boolean, emergencyManager: EmergencyManager)

    /** Reads the settings stored for account on network. */
    fun load(account: String?, network: String?)
}
