package com.seldezo.ui.settings.notifications

import android.net.Uri
import com.seldezo.client.core.SettingsProvider

/**
 * Storage for custom notification sound files. Listeners added here are told of changes, and
 * importSound accepts a null Uri, so a missing source reaches the implementation rather than
 * failing at the call.
 */
interface SoundFilesStore {
    /**
     * Get a list of captured notification sounds.
     */
    val sounds: List<SoundInfo>

    /**
     * Get the path to the location of stored notification sounds.
     */
    val soundPath: String?

    fun setConfig(config: SettingsProvider)

    /**
     * The file name of the stored sound at index in [sounds], or null when there is none.
     */
    fun getFileName(index: Int): String?

    /**
     * Add a [SoundListListener] to receive notifications.
     */
    fun addListener(listener: SoundListListener)

    /**
     * Remove a [SoundListListener] to no longer receive notifications.
     */
    fun removeListener(listener: SoundListListener)

    /**
     * Clears all custom notification sounds captured in the state store.
     */
    fun clear()

    /**
     * Delete a single sound file with the given file path.
     */
    fun deleteSound(path: String)

    /**
     * Asynchronously read the given audio URI to a captured audio file and updates the data store with the
     * result.
     */
    fun importSound(uri: Uri?, forSoundName: String)
}
