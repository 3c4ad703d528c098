/*
 * Reads managed app restrictions for username, password and network, once at start and again on
 * every restrictions-changed broadcast. Unchanged values are skipped, or trigger a clear when any
 * of them is blank. Changed values are normalized and hashed, and the session is switched to the
 * MDM network when there is no primary account or the account rejects the credentials. start must
 * run before anything takes effect.
 */
package com.seldezo.platform

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Build
import android.os.Bundle
import com.seldezo.client.core.ClientSession
import app.collections.StringUtils

/**
 * Applies MDM app restrictions (username, password, network) on Android 5.0+.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MdmConfigManager {

	/**
	 * lazy uses its default synchronized mode, so all callers share one instance created on first
	 * use.
	 */
	companion object {
		val instance: MdmConfigManager by lazy { MdmConfigManager() }
	}

	private var context: Context? = null
	private var client: ClientSession? = null
	private var restrictionsReceiver: BroadcastReceiver? = null
	/**
	 * Values from the previous applyRestrictions call, used to detect unchanged restrictions.
	 */
	private var lastUsername: String? = null
	private var lastPassword: String? = null
	private var lastNetwork: String? = null

	/**
	 * Returns true only when a switch to the MDM network was queued on the session. Before start
	 * it returns false. Missing keys read as "".
	 */
	private fun applyRestrictions(): Boolean {
		val client = client ?: return false
		val context = context ?: return false
		val mgr = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
		val obj: Bundle = mgr.applicationRestrictions
		val username = obj.getString("username", "")
		val password = obj.getString("password", "")
		val network = obj.getString("network", "")
		// Null last values compare as "", so a first call with none of the keys set counts as
		// unchanged. Then, because a value is empty, the stored account is deleted and the error
		// is reported with no network.
		if (username == (lastUsername ?: "") && password == (lastPassword ?: "") && network == (lastNetwork ?: "")) {
			if (Strings.isEmpty(username) || Strings.isEmpty(password) || Strings.isEmpty(network)) {
				clearCredentials()
				reportError(null)
			}
			return false
		}

		lastUsername = username
		lastPassword = password
		lastNetwork = network

		// A network that normalizeServer rejects clears the account and reports with no network.
		val normalizedNetwork = ServerConfig.normalizeServer(network)
		if (normalizedNetwork == null) {
			clearCredentials()
			reportError(null)
			return false
		}

		// Only the hex hash of the password is passed on.
		val hashedPassword = StringUtils.hashToHex(password)
		if (Strings.isEmpty(username) || Strings.isEmpty(hashedPassword)) {
			reportError(normalizedNetwork)
			return false
		}

		val account = client.accountManager.primaryAccount
		if (account == null) {
			val session = this@MdmConfigManager.client
			session?.runOnSession {
				session.switchToMdmNetwork(username, hashedPassword, normalizedNetwork)
			}
			return true
		}

		val session = this@MdmConfigManager.client
		// With an account present, the switch is queued only when tryAuthenticate with the new
		// username and hash fails. An account that accepts them is left unchanged.
		if (session != null && !account.tryAuthenticate("", username, hashedPassword)) {
			session.runOnSession {
				session.switchToMdmNetwork(username, hashedPassword, normalizedNetwork)
			}
			return true
		}

		return false
	}

	private fun clearCredentials() {
		val client = client ?: return
		val mgr = client.accountManager
		val account = mgr.primaryAccount
		if (account == null) {
			return
		}

		// Read before the delete, which resets the stored entry (the session's account after a restart).
		val isRemote = client.account.isRemote
		mgr.deleteAccount(account)
		// Local accounts need nothing more. Remote ones notify the session through runOnSession.
		if (!isRemote) {
			return
		}

		client.runOnSession { ClientSession.onAccountRemoved(client) }
	}

	/**
	 * Does nothing before start, and the fields keep their values.
	 */
	fun unregister() {
		val ctx = context ?: return
		val receiver = restrictionsReceiver ?: return
		ctx.unregisterReceiver(receiver)
	}

	/**
	 * Below Android 5.0 nothing is registered and false is returned. The receiver is registered
	 * before the first apply, and the method returns that first apply's result.
	 */
	fun start(context: Context, client: ClientSession): Boolean {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false
		}

		this.context = context
		this.client = client
		val receiver = object : BroadcastReceiver() {
			override fun onReceive(context: Context?, intent: Intent?) {
				applyRestrictions()
			}
		}
		restrictionsReceiver = receiver
		context.registerReceiver(receiver, IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))
		return applyRestrictions()
	}

	/**
	 * Records networkName as the session's MDM network. It then restarts the client only when the
	 * error code is 42, the session is soft-logged-in, and the active profile's domain equals
	 * networkName.
	 */
	private fun reportError(networkName: String?) {
		val client = client ?: return
		client.mdmNetwork = networkName
		val errorCode = client.errors.code
		if (errorCode == 42 && client.isLoggedInSoft) {
			val profile = client.activeProfile
			if (profile.domain != networkName) {
				return
			}

			client.start()
		}
	}
}
