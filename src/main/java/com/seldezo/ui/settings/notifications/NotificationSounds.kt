/*
 * Process-wide entry point for notification sound storage: every SoundFilesStore call and property
 * is forwarded unchanged to one NotificationSoundsRepository. The repository is built when the
 * object is first accessed, from the contact store, the power manager's background runner, the UI
 * runner and persistent storage, so those must be available by then.
 */
package com.seldezo.ui.settings.notifications

import android.net.Uri
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PersistentStorageImpl
import com.seldezo.platform.PowerManagerImpl

object NotificationSounds : SoundFilesStore {
    private val store = NotificationSoundsRepository(
        ServiceLocator.getContactStore(),
        PowerManagerImpl.get().backgroundRunner,
        AppGlobals.getUiRunner(),
        PersistentStorageImpl.getInstance(),
    )

    // Implementation of SoundFilesStore
    override fun setConfig(config: SettingsProvider) = store.setConfig(config)
    override fun getFileName(index: Int) = store.getFileName(index)
    override fun addListener(listener: SoundListListener) = store.addListener(listener)
    override fun removeListener(listener: SoundListListener) = store.removeListener(listener)
    override fun clear() = store.clear()
    override fun deleteSound(path: String) = store.deleteSound(path)
    override fun importSound(uri: Uri?, forSoundName: String) = store.importSound(uri, forSoundName)
    override val sounds: List<SoundInfo>
        get() = store.sounds
    override val soundPath: String?
        get() = store.soundPath
}
