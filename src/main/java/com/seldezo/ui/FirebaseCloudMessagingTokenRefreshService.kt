/*
 * Stores the refreshed Firebase messaging token and the current app version name in config. If the
 * app isn't initialized yet, the service registers itself as a listener and does the save when
 * onAppInitialized is called.
 */
package com.seldezo.ui

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.AppVersion

class FirebaseCloudMessagingTokenRefreshService : FirebaseInstanceIdService(), UiEventListener {

	override fun onTokenRefresh() {
		super.onTokenRefresh()
		AppGlobals.getFileStore().log("(FCM) Refreshed token for ${AppVersion.getVersionName()}")
		val z = SeldezoBase.get()
		// Before init completes, the token is saved from onAppInitialized once this listener is called.
		if (z.isInitialized()) {
			saveRefreshedToken()
		}
		else {
			AppGlobals.getFileStore().log("(FCM) Waiting for app to initialize to save the refreshed token")
			SeldezoBase.addListener(this)
		}
	}

	override fun onAppInitialized() {
		AppGlobals.getFileStore().log("(FCM) App init complete")
		saveRefreshedToken()
	}

	private fun saveRefreshedToken() {
		val store = AppGlobals.getFileStore()
		store.log("(FCM) Saving the refreshed token")
		val config = AppGlobals.getConfig()
		// The token is read at save time, not when the refresh happened, so a deferred save stores
		// the token current after init.
		config.gcmId().value = FirebaseInstanceId.getInstance().token
		config.gcmVersion().value = AppVersion.getVersionName()
	}
}
