/*
 * Defines keyed access to account settings, where each lookup takes a fallback object, plus
 * registration of ConfigItemHandler listeners paired with a ConfigObserver; unregisterListener
 * accepts either as null.
 */
package com.seldezo.client.accounts

import com.seldezo.client.core.ConfigItemHandler
import com.seldezo.client.core.ConfigObserver
import com.seldezo.client.core.SettingsSource

interface AccountConfig {
	fun getSetting(key: String?, defObj: Any?): Any?
	fun hasSetting(key: String?): Boolean
	fun removeSetting(key: String?)
	fun getSettings(): SettingsSource
	fun removeListener(listener: ConfigItemHandler)
	fun registerListener(listener: ConfigItemHandler, observer: ConfigObserver)
	fun unregisterListener(listener: ConfigItemHandler?, owner: ConfigObserver?)
}
