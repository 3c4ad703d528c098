/*
 * Defines the central contract over stored AccountRecord instances: lookup by id, selection,
 * deletion, replacement and status changes, with several read-only views of the account set. Its
 * many ConfigValue properties expose separate change streams, so callers can watch accounts,
 * status, selection, connection, auth, contacts, defaults, errors and settings independently.
 */
package com.seldezo.client.accounts

import app.picture.cache.RefCounted
import app.picture.cache.UserRecord
import com.seldezo.client.core.ConfigValue
import org.json.JSONObject

interface AccountManager {

	fun replaceSettings(accountsJson: JSONObject)
	fun getAccountState(account: AccountRecord): RefCounted?
	fun selectAccount(accountId: String?)
	fun mergeProfile(userRecord: UserRecord): Boolean
	fun setStatusAndSolo(activity: Int, value: Boolean): Boolean
	fun getContactsFor(account: AccountRecord?): ConfigValue?
	fun setCustomStatus(name: String): Boolean
	fun removeAccount(account: AccountRecord?)
	/**
	 * removeAccount takes a nullable record and returns nothing, while deleteAccount requires a
	 * record and reports success as a Boolean.
	 */
	fun deleteAccount(account: AccountRecord): Boolean
	fun isStored(account: AccountRecord): Boolean
	fun updateStoredAccount(account: AccountRecord): Boolean
	operator fun get(id: String?): AccountRecord?
	operator fun get(id: String?, key: String?): AccountRecord?

	val count: Int

	val sortedAccounts: ConfigValue?
	val allAccounts: Array<AccountRecord>?
	val activeAccounts: ConfigValue?
	val defaultAccount: AccountRecord?
	fun clearAccounts()
	fun isExpired(pictureDate: Long): Boolean
	fun deleteAllAccounts()

 	/**
 	 * Unlike most members here, replaceAccount both takes and returns a non-null record.
 	 */
 	fun replaceAccount(source: AccountRecord): AccountRecord

	val activeAccount: AccountRecord?
	val unusedDeviceId: String?
	val primaryAccount: AccountRecord?
	val lastSyncTime: Long

	val accountsChanged: ConfigValue?
	val statusChanges: ConfigValue?
	val selectionChanges: ConfigValue?
	val connectionChanges: ConfigValue?
	val authChanges: ConfigValue?

	val contactChanges : ConfigValue?
	val defaultsChanged: ConfigValue?
	val errorChanges: ConfigValue?
	val settingsChanges: ConfigValue?
	val updatesFeed: ConfigValue?
}
