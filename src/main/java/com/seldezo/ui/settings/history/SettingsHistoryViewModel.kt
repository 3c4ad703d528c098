package com.seldezo.ui.settings.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldezo.client.accounts.AccountManagerImpl
import com.seldezo.client.core.ConfigValue
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.AppGlobals

/**
 * The history settings: how long history is kept, the voice message and image limits, and
 * clearing it. A change that deletes history already kept waits (pending) until the user confirms
 * the warning: apply stores it, cancel drops it.
 */
class SettingsHistoryViewModel(internal val environment: SettingsHistoryDelegate) : ViewModel() {
    private val retentionSetting: ConfigValue? = environment.accountManager?.errorChanges
    private val voiceSizeSetting: ConfigValue? = environment.accountManager?.connectionChanges
    private val imageSizeSetting: ConfigValue? = (environment.accountManager as? AccountManagerImpl)?.defaultsChanged
    private var pendingRetention: Int? = null
    private var pendingImageSize: Int? = null

    /**
     * Called when the retention policy is replaced (e.g. on sign-in), so the screen can refresh.
     */
    var onChanged: (() -> Unit)? = null

    init {
        environment.addChangeListener { onChanged?.invoke() }
    }

    val locale: MessageFormatter
        get() = environment.config ?: AppGlobals.getDeviceInfo()

    val availability: HistoryAvailability
        get() = environment.availability

    val retention: Int
        get() = intOf(retentionSetting, -2)

    val voiceSize: Int
        get() = intOf(voiceSizeSetting, 256)

    val imageSize: Int
        get() = intOf(imageSizeSetting, 1000)

    val retentionOption: HistoryOption
        get() = OPTIONS.firstOrNull { it.value == retention } ?: UnlimitedRetentionOption()

    /**
     * The option of this value, when it deletes history that is already kept: right away deletes
     * any history, a time limit what is older than it. Sign-out and unlimited delete nothing now.
     */
    fun warningFor(value: Int): HistoryOption? {
        val option = OPTIONS.firstOrNull { it.value == value } ?: return null
        if (option.getWarning(locale) == null || value == retention) {
            return null
        }
        if (value == 0) {
            return if (environment.hasStorageAccess()) option else null
        }
        val policy = environment.storagePermission ?: return null
        return if (policy.hasEntriesOlderThan(value)) option else null
    }

    /**
     * Fewer images than now are kept, so the oldest beyond the new limit are deleted.
     */
    fun imageLimitDeletes(value: Int): Boolean {
        return value < imageSize && environment.hasStorageAccess()
    }

    fun setRetention(value: Int) {
        retentionSetting?.value = value
        // A shorter retention deletes what is now too old at once.
        environment.storagePermission?.enforceRetention(if (value >= 0) value else null)
    }

    fun setVoiceSize(value: Int) {
        voiceSizeSetting?.value = value
    }

    fun setImageSize(value: Int) {
        imageSizeSetting?.value = value
    }

    fun setPendingDuration(value: Int) {
        pendingRetention = value
    }

    fun setPendingImageLimit(value: Int) {
        pendingImageSize = value
    }

    fun applyDuration() {
        val value = pendingRetention ?: return
        pendingRetention = null
        setRetention(value)
    }

    fun cancelDuration() {
        pendingRetention = null
    }

    fun applyImageLimit() {
        val value = pendingImageSize ?: return
        pendingImageSize = null
        setImageSize(value)
    }

    fun cancelImageLimit() {
        pendingImageSize = null
    }

    fun clearHistory(done: () -> Unit) {
        environment.addClearListener(done)
    }

    override fun onCleared() {
        environment.release()
    }

    private fun intOf(setting: ConfigValue?, default: Int): Int {
        return (setting?.value as? Number)?.toInt() ?: default
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SettingsHistoryViewModel(SettingsHistoryDelegate()) as T
    }

    companion object {
        /**
         * The retention choices, shortest first.
         */
        @JvmField
        val OPTIONS: List<HistoryOption> = listOf(
            NoRetentionOption(),
            HoursRetentionOption(1),
            HoursRetentionOption(12),
            DaysRetentionOption(1),
            DaysRetentionOption(7),
            DaysRetentionOption(30),
            SignOutRetentionOption(),
            UnlimitedRetentionOption()
        )

        /**
         * Voice message storage limits (MB).
         */
        @JvmField
        val VOICE_SIZES = intArrayOf(64, 128, 256, 512, 1024)

        /**
         * Image limits (images kept).
         */
        @JvmField
        val IMAGE_SIZES = intArrayOf(100, 250, 500, 1000, 2500)
    }
}
