/*
 * Key-based typed settings store. Every getter takes a fallback default and a SettingScope, and
 * BooleanConfigValue reads ANY, LOCAL or SERVER through it; setters take no scope. It also keeps
 * observer lists per ConfigValue, a registration hook, and the hasValue and isSet queries by key.
 */
package com.seldezo.client.core

import org.json.JSONArray

interface ConfigStorage
{

	fun getInt(key: String, default: Int, scope: SettingScope): Int

	fun setInt(key: String, value: Int)

	fun getLong(key: String, default: Long, scope: SettingScope): Long

	fun setLong(key: String, value: Long)

	fun getString(key: String, default: String?, scope: SettingScope): String?

	fun setString(key: String, value: String?)

	fun getJsonArray(key: String, default: JSONArray?, scope: SettingScope): JSONArray?

	fun setJsonArray(key: String, value: JSONArray?)

	fun getBoolean(key: String, default: Boolean, scope: SettingScope): Boolean

	fun setBoolean(key: String, value: Boolean)

	fun remove(key: String)

	fun register(value: ConfigValue)

	fun addObserver(value: ConfigValue, listener: ConfigObserver)

	fun removeObserver(value: ConfigValue, listener: ConfigObserver)

	fun hasValue(key: String): Boolean

	fun isSet(key: String): Boolean
}
