package com.seldezo.ui.settings.history

import app.history.HistoryRetentionPolicy
import app.history.MessageHistory

/**
 * What the history settings screen needs beyond the common settings: whether history can be kept,
 * the retention policy (it tells whether a shorter retention would delete anything), the history
 * itself, clearing it, and hearing when the policy is replaced.
 */
interface HistoryEnvironment {
    val availability: HistoryAvailability

    val storagePermission: HistoryRetentionPolicy?

    val voiceLimits: MessageHistory?

    /**
     * Deletes all history; callback runs once it is done.
     */
    fun addClearListener(callback: (() -> Unit)?)

    fun addChangeListener(listener: (HistoryRetentionPolicy) -> Unit)

    /**
     * True when there is history to clear.
     */
    fun hasStorageAccess(): Boolean

    /**
     * Undoes addChangeListener.
     */
    fun release()
}
