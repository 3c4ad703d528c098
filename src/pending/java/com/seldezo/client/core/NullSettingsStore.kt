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
    override fun createList(): ItemList = ObjectList()

    override fun setIntValue(name: String, value: Int) {}

    override fun hasName(name: String): Boolean = false

    override fun getList(id: String): MutableList<*>? = null

    override fun setStringValue(key: String, value: String?) {}

    override fun isContactEnabled(contactName: String, scan: Boolean, goOnline: Long, group: Int): Boolean = false

    override fun setJson(value: String?) {}

    override fun isEnabled(): Boolean = true

    override fun removeById(id: String) {}

    override fun setIntOverride(name: String, value: Int) {}

    override fun setLongValue(key: String, value: Long) {}

    /**
     * Since no value is ever stored, these getters return the caller's fallback unchanged.
     */
    override fun getLongValue(key: String, value: Long): Long = value

    override fun setLevel(value: Int) {}

    override fun reset() {}

    override fun getBooleanValue(key: String, value: Boolean): Boolean = value

    override fun setTime(value: Long) {}

    override fun setChannelFlag(channel: String, flag: Boolean) {}

    override fun setBooleanValue(key: String, value: Boolean) {}

    override fun setSearch(search: String) {}

    override fun getStringValue(key: String, value: String?): String? = value

    override fun getSearch(): String? = null

    override fun applyEmergency(cl: ContactList, group: Boolean, emergency: EmergencyManager) {}

    override fun setDefault(value: String?) {}

    override fun removeContactList(cl: ContactList) {}

    override fun removePair(first: String?, second: String?) {}

    override fun getServers(): Array<ServerAddress>? = null

    override fun setServers(servers: Array<ServerAddress>?) {}

    override fun clearName(name: String) {}

    override fun clearContactList(cl: ContactList) {}

    override fun handleObject(obj: JSONObject?) {}

    /**
     * count, hasName and checkName all agree with a store that is always empty.
     */
    override fun count(): Int = 0

    override fun commit() {}

    override fun setContactState(contactName: String, scan: Boolean, goOnline: Long, group: Int) {}

    override fun setContactList(cl: ContactList) {}

    override fun checkName(name: String): Boolean = false

    override fun getDefaultName(): String? = null

    override fun isReady(): Boolean = true

    override fun getIntValue(name: String, value: Int): Int = 0

    override fun setFlag(name: String, mask: Int, base: Boolean) {}

    override fun getJson(): JSONObject? = null

    override fun isInRange(start: Long, end: Long): Boolean = false

    override fun isDirty(): Boolean = false

    override fun setRange(name: String, hour: Int, minute: Int, start: Long, end: Long) {}

    override fun setList(id: String, items: ItemList?) {}
}
