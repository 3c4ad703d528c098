/*
 * Gives the history settings screen its environment. Shared settings members are forwarded to a
 * settings view model that the delegate owns. History answers come from the service locator's
 * network message history, the platform sync manager and the permission helper, and are read again
 * on each access. A listener set through addChangeListener stays with the sync manager until
 * release clears it.
 */
package com.seldezo.ui.settings.history

import androidx.lifecycle.MutableLiveData
import app.history.HistoryRetentionPolicy
import app.history.MessageHistory
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import com.seldezo.platform.history.PlatformSyncManager
import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.ui.SeldezoActivity
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsViewModelImpl
import com.seldezo.ui.settings.notifications.SoundFilesStore

class SettingsHistoryDelegate() : HistoryEnvironment, SettingsEnvironment {
    /**
     * Each of these members forwards to the settings view model.
     */
    override val options: com.seldezo.client.core.analytics.Analytics
        get() = settings.options

    override val accountManager: com.seldezo.client.accounts.AccountManager?
        get() = settings.accountManager

    override val runner: com.seldezo.client.core.Dispatcher
        get() = settings.runner

    override val packageName: String?
        get() = settings.packageName

    override val config: com.seldezo.client.core.MessageFormatter?
        get() = settings.config

    override val alertPlayer: com.seldezo.client.core.Alerter
        get() = settings.alertPlayer

    override val appSettings: com.seldezo.client.core.SettingsProvider
        get() = settings.appSettings

    override fun refresh() {
        settings.refresh()
    }

    override fun createLiveData(id: String): androidx.lifecycle.MutableLiveData<Any?> {
        return settings.createLiveData(id)
    }

    override fun addListener(events: com.seldezo.ui.settings.ConnectionState) {
        settings.addListener(events)
    }

    override fun setController(callback: com.seldezo.ui.ImagePickCallback) {
        settings.setController(callback)
    }

    /**
     * Unlike createLiveData, this builds a new holder seeded with o and does not go through the
     * settings view model.
     */
    override fun createLiveDataWithValue(id: String, o: Any?): androidx.lifecycle.MutableLiveData<Any?> {
        return MutableLiveData<Any?>(o)
    }

    override val availability: HistoryAvailability
        get() {
            // The checks run in order and the first match wins. With a network and external
            // storage, history is available whatever the permissions.
            if (ServiceLocator.network != null && Strings.isExternalStorageAvailable()) {
                return HistoryAvailability.AVAILABLE
            }
            // Reaching here means the network or external storage is missing. If write permission
            // is already granted, the cause is reported as unknown.
            if (PermissionHelper.hasWriteStorage()) {
                return HistoryAvailability.UNKNOWN_ERROR
            }
            // SILENT is returned once the permission was refused for good (the system asks no
            // more). While it may still be asked for, NO_STORAGE_PERMISSION is returned.
            if (PermissionHelper.canRequestWriteStorage(SeldezoActivity.getCurrent())) {
                return HistoryAvailability.NO_STORAGE_PERMISSION_SILENT
            }
            return HistoryAvailability.NO_STORAGE_PERMISSION
        }

    override val preferences: com.seldezo.client.core.AppLog
        get() = ServiceLocator.fileStore

    override val storagePermission: HistoryRetentionPolicy?
        get() = PlatformSyncManager.getTaskQueue()

    override val voiceLimits: MessageHistory?
        get() = ServiceLocator.network?.messageHistory

    override fun addClearListener(callback: (() -> Unit)?) {
        val voicePackCache = ServiceLocator.network?.messageHistory
        // With no message history there is nothing to clean, so the callback runs at once and
        // callers still get their completion.
        if (voicePackCache == null) {
            if (callback != null) {
                callback()
            }
            return
        }
        voicePackCache.scheduleCleanup(-1, if (callback != null) HistoryRunnable(1, callback) else null)
    }

    override fun addChangeListener(listener: (HistoryRetentionPolicy) -> Unit) {
        PlatformSyncManager.setListener(listener)
    }

    override fun hasStorageAccess(): Boolean {
        // A missing network or history counts as zero, so this returns true only for a positive
        // count.
        var count = ServiceLocator.network?.messageHistory?.count ?: 0
        return count > 0
    }

    override fun release() {
        PlatformSyncManager.setListener(null)
    }

    override val notificationSettings: SoundFilesStore?
        get() = settings.notificationSettings

    /**
     * Each delegate creates its own view model. The forwarding getters above only read it after
     * construction.
     */
    private val settings: SettingsViewModelImpl = SettingsViewModelImpl()
}
