/*
 * Describes one account as read-only properties (identity, network URL, status, stored JSON,
 * credentials) plus operations for logging in, toggling flags and comparing records. Several login
 * and state methods report success as a Boolean, and toJson and the JSON properties are nullable,
 * so callers must handle their absence.
 */
package com.seldezo.client.accounts

import app.collections.EntryDescriptor
import app.picture.cache.UserRecord
import app.contacts.ContactItem
import org.json.JSONObject

interface AccountRecord {
	val id: String
	val displayName: String
	val networkUrl: String
	val status: Int
	val customStatus: String
	val settingsJson: JSONObject?
	val profileJson: JSONObject?


	fun getChannel(name: String, allowCreate: Boolean): ContactItem?

	fun updateStatus(command: String, success: Boolean, serverTime: Long, errorSource: Int)
	fun isActive(): Boolean
	fun isLoggedIn(): Boolean
	/**
	 * isEquivalent and isPeerOf both take a non-null record; which fields each compares is left to
	 * implementations.
	 */
	fun isEquivalent(other: AccountRecord): Boolean

	fun hasFlag(flag: String): Boolean
	fun tryLogin(username: String, password: String): Boolean
	/**
	 * Its signature differs from tryLogin only by the extra companyId argument.
	 */
	fun tryAuthenticate(companyId: String, username: String, password: String): Boolean
	fun setRemembered(value:Boolean)
	fun setEnabled(enabled:Boolean)
	fun setServer(server:String)
	fun toJson(): JSONObject?
	fun setMuted(muted:Boolean)
	fun isPeerOf(other:AccountRecord): Boolean
	fun isValid(): Boolean
	fun isRemote():Boolean

	/**
	 * serverConfig is one of the few non-null properties here, so callers can read it without a null
	 * check.
	 */
	val serverConfig: EntryDescriptor
	val password: String?
	val serversConfig: String?

	val deviceId: String?

	val listener: AccountUpdateListener?
	val credentials: UserRecord?

	val accountPassword: String?

	fun isPrimary(): Boolean

	fun isRemovedOnExit(): Boolean
	fun isSynced(): Boolean

	fun isUsable(): Boolean

	fun isSolo(): Boolean
}
