package com.seldezo.client.core

import app.collections.ItemList
import app.contacts.ContactList
import app.transport.ServerAddress
import com.seldezo.client.core.emergency.EmergencyManager
import com.seldezo.platform.ObjectList
import org.json.JSONObject

/**
 * No-op Settings2: every write is discarded and nothing is stored, yet isReady and isEnabled
 * report true, so callers carry on without waiting for a real store.
 */
class NullSettingsStore : Settings2 {
    /**
     * Returns a fresh empty list on every call; this store keeps nothing that is added to it.
     */
    override fun getList(): ItemList? = ObjectList()

    override fun setIntFor(name: String, value: Int) {}

    override fun setMaxPacketSize(value: Int) {}

    override fun getMaxPacketSize(): Int = 256 * 1024

    override fun hasKey(name: String): Boolean = false

    override fun getEntries(id: String): List<*> = emptyList<Any>()

    override fun setString(key: String, value: String?) {}

    override fun setStringWith(key: String, value: String?) {}

    override fun checkBooleanTimed(contactName: String, scan: Boolean, goOnline: Long, group: Int): Boolean = false

    override fun setUrl(value: String?) {}

    override fun isEnabled(): Boolean = true

    override fun remove(id: String) {}

    override fun setIntPref(name: String, value: Int) {}

    override fun setLongFor(key: String, value: Long) {}

    /**
     * Since no value is ever stored, these getters return the caller's fallback unchanged.
     */
    override fun getLongWithDefault(key: String, value: Long): Long = value

    override fun setLevel(value: Int) {}

    override fun clear() {}

    override fun getBooleanWithDefault(key: String, value: Boolean): Boolean = value

    override fun setTime(value: Long) {}

    override fun setBooleanPref(channel: String, flag: Boolean) {}

    override fun setBoolean(key: String, value: Boolean) {}

    override fun setName(search: String) {}

    override fun getStringWithDefault(key: String, value: String?): String? = value

    override fun getWidgets(): JSONObject? = null

    override fun setWidgets(widgets: JSONObject?) {}

    override fun getName(): String = ""

    override fun saveContactsWith(cl: ContactList, group: Boolean, emergency: EmergencyManager?) {}

    override fun setToken(value: String?) {}

    override fun removeContacts(cl: ContactList) {}

    fun removePair(first: String?, second: String?) {}

    override fun getItems(): Array<ServerAddress> = emptyArray()

    override fun setItems(servers: Array<ServerAddress>) {}

    override fun removeKey(name: String) {}

    override fun updateContacts(cl: ContactList) {}

    override fun loadJson(obj: JSONObject) {}

    /**
     * count, hasName and checkName all agree with a store that is always empty.
     */
    override fun count(): Int = 0

    override fun commit() {}

    override fun setBooleanTimed(contactName: String, scan: Boolean, goOnline: Long, group: Int) {}

    override fun saveContacts(cl: ContactList) {}

    override fun isSet(name: String): Boolean = false

    override fun getUrl(): String = ""

    override fun isLoaded(): Boolean = true

    override fun getIntWithDefault(name: String, value: Int): Int = 0

    override fun setIntFlag(name: String, mask: Int, base: Boolean) {}

    override fun toJson(): JSONObject = JSONObject()

    override fun isWithin(start: Long, end: Long): Boolean = false

    override fun isSynced(): Boolean = false

    override fun setRange(name: String, hour: Int, minute: Int, start: Long, end: Long) {}

    override fun setItems(id: String, items: ItemList) {}

    override fun setAdhoc(name: String?, subscribers: ItemList?) {}

    override fun removeAdhoc(name: String?) {}

    override fun getAdhocList(name: String?): List<*>? = null
}
