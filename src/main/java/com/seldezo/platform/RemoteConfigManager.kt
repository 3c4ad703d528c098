/*
 * Reads Boolean and String feature flags from Firebase Remote Config through one shared instance.
 * fetchConfig must run first: it gets the Firebase instance, applies settings and the
 * ExperimentDefaults values, then starts a fetch. That fetch's completion listener activates the
 * fetched values and reports success to the caller's FlagListener. Until fetchConfig has stored an
 * instance, every Boolean getter returns false.
 */
package com.seldezo.platform

import app.util.BufferPool
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfigManager private constructor() {
    internal var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * ExperimentDefaults is created only when fetchConfig first asks for it.
     */
    private val defaults = lazy { ExperimentDefaults() }

    fun isInviteFriendsDisabled(): Boolean {
        return remoteConfig?.getBoolean("disable_invite_friends") ?: false
    }

    fun isNewsbotDelayedUntilActivity(): Boolean {
        return remoteConfig?.getBoolean("delay_newsbot_until_activity") ?: false
    }

    fun isFavoritesEnabled(): Boolean {
        return remoteConfig?.getBoolean("enable_favorites") ?: false
    }

    fun isNewsbotEnabled(): Boolean {
        return remoteConfig?.getBoolean("enable_newsbot") ?: false
    }

    fun isOverlaysEnabled(): Boolean {
        return remoteConfig?.getBoolean("enable_overlays") ?: false
    }

    fun isAddressBookExperimentShown(): Boolean {
        return remoteConfig?.getBoolean("show_address_book_experiment") ?: false
    }

    fun isChannelsExperimentShown(): Boolean {
        return remoteConfig?.getBoolean("show_channels_experiment") ?: false
    }

    fun isChannelsExperimentShowConversation(): Boolean {
        return remoteConfig?.getBoolean("channels_experiment_show_conversation") ?: false
    }

    /**
     * If getInstance throws, remoteConfig keeps its previous value, the failure is logged and the
     * listener hears false at once; otherwise the listener is called later from the fetch task.
     */
    fun fetchConfig(listener: FlagListener?) {
        var cache: FirebaseRemoteConfig? = null
        try {
            cache = FirebaseRemoteConfig.getInstance()
            remoteConfig = cache
        } catch (ex: Throwable) {
            ServiceLocator.getFileStore().log("Firebase analytics failed to configure", ex)
            listener?.onStateChanged(false)
            return
        }
        cache?.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(developerModeEnabled).build())
        cache = remoteConfig
        cache?.setDefaults(defaults.value)
        // fetch(0) sets the cache expiration to zero seconds, so each call asks the server instead
        // of reusing a cached result.
        remoteConfig?.fetch(0)?.addOnCompleteListener(RemoteConfigManager.RemoteConfigFetchListener(this, listener))
    }

    fun getExperimentChannels(): kotlin.Array<String> {
        val channels = remoteConfig?.getString("channels_experiment_channels_list").orEmpty()
        return BufferPool.split(channels, 1)
    }

    companion object {
        val instance = RemoteConfigManager()

        private val developerModeEnabled = false
    }

    private class RemoteConfigFetchListener(private val rcm: RemoteConfigManager, private val flagListener: FlagListener?) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            // Activation runs before the listener is told the outcome, and it runs whether or not
            // the task succeeded, so the flag getters already see any newly activated values when
            // onStateChanged fires.
            rcm.remoteConfig?.activateFetched()
            this.flagListener?.onStateChanged(task.isSuccessful)
        }
    }
}
