/*
 * Exposes the Firebase push token and sender id as a Listenable. Reading subtitle fetches the live
 * token, falls back to the stored one, and stores a new token together with the app version.
 * Changes to the four push settings reach one shared callback. Observers are kept in a list
 * guarded by its own monitor.
 */
package com.seldezo.platform

import android.content.Context
import app.collections.Listener
import app.collections.Listenable
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.seldezo.client.core.SettingsProvider

class PushTokenProvider(private val config: SettingsProvider, context: Context) : Listenable {
	companion object {
	}

	private val primaryPushSetting = config.enablePush()
	private val secondaryPushSetting = config.startOnAudioPush()
	private val tokenSetting = config.gcmId()
	private val tokenVersionSetting = config.gcmVersion()
	private val observerAdapter: MessageDispatcher = OwnerMessageHandler(this)
	private val handler: WeakMessageHandler = WeakMessageHandler(observerAdapter, context.mainLooper)
	private val observers = ArrayList<Listener>()

	internal fun getObservers(): ArrayList<Listener> = observers

	internal fun getHandler(): WeakMessageHandler = handler

	/**
	 * One OwnerTimerCallback observes all four settings, so a change to any of them reaches the
	 * same object.
	 */
	init {
		val settingObserver = OwnerTimerCallback(this)
		primaryPushSetting.addObserver(settingObserver)
		secondaryPushSetting.addObserver(settingObserver)
		tokenSetting.addObserver(settingObserver)
		tokenVersionSetting.addObserver(settingObserver)
	}

	/**
	 * Returns null while push is disabled. A throw or an empty token from Firebase falls back to
	 * the stored gcmId value. A differing non-empty token is saved with the current version name.
	 * Example: with "a" stored and "b" returned, "b" is saved and returned.
	 */
	override val subtitle: String?
		get() {
			if (!isEnabled) return null
			var token: String? = null
			try {
				token = FirebaseInstanceId.getInstance().token
			} catch (ex: Throwable) {
				ServiceLocator.getFileStore().debug("(PUSH) getToken() threw $ex")
			}
			val storedToken = tokenSetting.value as String?
			if (Strings.isEmpty(token)) {
				ServiceLocator.getFileStore().debug("(PUSH) Failed to get token")
				token = storedToken
			} else if (token != storedToken) {
				tokenSetting.value = token
				tokenVersionSetting.value = AppVersion.getVersionName()
			}
			return token
		}

	override val title: String
		get() = "fcm_token"

	override val detail: String?
		get() = "fcm_project"

	override val key: String?
		get() {
			if (!isEnabled) return null
			// Returns null when push is disabled or Firebase has no options (no default app: getInstance throws).
			val options = try { FirebaseApp.getInstance().options } catch (e: IllegalStateException) { null }
			return options?.gcmSenderId
		}

	/**
	 * Enabled when either enablePush or startOnAudioPush is true, read from
	 * ServiceLocator.getConfig() on each access.
	 */
	override val isEnabled: Boolean
		get() {
			val settings = ServiceLocator.getConfig()
			return (settings.enablePush().value as Boolean) || (settings.startOnAudioPush().value as Boolean)
		}

	/**
	 * Adding an observer that is already present is ignored.
	 */
	override fun addListener(observer: Listener) {
		synchronized(observers) {
			if (!observers.contains(observer)) {
				observers.add(observer)
			}
		}
	}

	override fun removeListener(observer: Listener) {
		synchronized(observers) { observers.remove(observer) }
	}

	override fun reset() {
		synchronized(observers) { observers.clear() }
	}
}
