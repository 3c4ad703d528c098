package com.seldezo.client.core

import app.collections.ItemList
import app.contacts.ContactList
import com.seldezo.client.core.emergency.EmergencyManager

import org.json.JSONObject

/**
 * String-keyed settings store with typed getters and setters, contact persistence and JSON import
 * and export.
 */
interface Settings2 : SettingsStore {
    fun setLevel(level: Int)

    fun setTime(time: Long)

    /** The largest packet the server takes (the subscription's "mps"). */
    fun setMaxPacketSize(value: Int)

    /** The largest packet the server takes, never below 256 KiB. */
    fun getMaxPacketSize(): Int

    fun saveContacts(contactList: ContactList)

    fun saveContactsWith(contacts: ContactList, archive: Boolean, emergencyManager: EmergencyManager?)

    fun setIntFor(key: String, value: Int)

    /**
     * Stores value under key; min, max and defaultV are passed through with it.
     */
    fun setRange(key: String, value: Int, min: Int, max: Long, defaultV: Long)

    fun setIntFlag(key: String, flag: Int, value: Boolean)

    fun setLongFor(key: String, value: Long)

    fun setItems(key: String, list: ItemList)

    fun setString(key: String, value: String?)

    fun setBoolean(key: String, value: Boolean)

    /**
     * time and count are passed along; checkBooleanTimed takes the same arguments.
     */
    fun setBooleanTimed(key: String, value: Boolean, time: Long, count: Int)

    fun isWithin(start: Long, end: Long): Boolean

    fun hasKey(key: String): Boolean

    fun removeContacts(contacts: ContactList)

    fun setStringWith(key: String, value: String?)

    fun loadJson(json: JSONObject)

    fun getBooleanWithDefault(key: String, default: Boolean): Boolean

    fun checkBooleanTimed(key: String, value: Boolean, time: Long, count: Int): Boolean

    fun getIntWithDefault(key: String, default: Int): Int

    fun getLongWithDefault(key: String, default: Long): Long

    fun updateContacts(contacts: ContactList)

    fun getStringWithDefault(key: String, default: String?): String?

    fun setIntPref(key: String, value: Int)

    fun setBooleanPref(key: String, value: Boolean)

    fun clear()

    fun isEnabled(): Boolean

    fun isSet(key: String): Boolean

    fun getUrl(): String

    fun setUrl(uri: String?)

    fun isLoaded(): Boolean

    fun toJson(): JSONObject

    fun remove(key: String)

    fun setToken(token: String?)

    fun isSynced(): Boolean

    fun getList(): ItemList?

    fun getEntries(key: String): List<*>

    /**
     * Setters may need commit to be persisted.
     */
    fun commit()

    fun count(): Int

    fun removeKey(key: String)

    /** Keeps the subscriber list of the adhoc conversation name (AccountSettings2 persists it). */
    fun setAdhoc(name: String?, subscribers: ItemList?)

    fun removeAdhoc(name: String?)

    /** The contacts bound to home-screen widgets, keyed by widget id (kept under "widgets"). */
    fun getWidgets(): JSONObject?

    fun setWidgets(widgets: JSONObject?)

    /** The subscriber names kept for the adhoc conversation name, null when none are kept. */
    fun getAdhocList(name: String?): List<*>?
}
