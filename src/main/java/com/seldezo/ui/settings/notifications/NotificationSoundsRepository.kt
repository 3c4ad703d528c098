/*
 * Manages user notification sounds in an app-specific sounds folder. It lists and checks the
 * files, makes sure the folder exists, queues deletes and imports on the background dispatcher,
 * and keeps an insertion-ordered listener set that getListeners exposes. setConfig runs a one-time
 * move of legacy per-alert WAV files into that folder, repoints the settings, and records
 * completion in persistent storage.
 */
package com.seldezo.ui.settings.notifications

import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.EndpointResolver
import com.seldezo.client.core.SettingsProvider
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.FileStream
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.audio.WaveFileImpl
import com.seldezo.ui.SeldezoBase
import java.io.File
import java.util.LinkedHashSet
import app.collections.PreferenceStore

class NotificationSoundsRepository(
    internal val settings: EndpointResolver?,
    private val backgroundRunner: Dispatcher,
    internal val uiRunner: Dispatcher,
    private val persistentStorage: PreferenceStore
) : SoundFilesStore {
    /**
     * Resolved once at construction; it is an empty string when there is no resolver or no path.
     */
    private val soundsPath: String
    /**
     * Adding a listener twice keeps one entry, and removing an absent one does nothing.
     */
    private val listeners = LinkedHashSet<SoundListListener>()

    init {
        soundsPath = settings?.getAppSpecificPath("sounds") ?: ""
    }

    override val soundPath: String
        get() = soundsPath

    /**
     * Size is checked first, so big files are never opened. A file of 1,048,577 bytes gives
     * TOO_LARGE, while one of 1,048,576 bytes goes on to the WAV open, whose failure gives
     * INVALID.
     */
    private fun toSoundItem(file: File): SoundInfo {
        val error = if (file.length() > MAX_SOUND_SIZE) {
            ErrorType.TOO_LARGE
        } else {
            val waveFile = WaveFileImpl()
            if (!waveFile.openFile(file.absolutePath)) {
                ErrorType.INVALID
            } else {
                null
            }
        }

        return SoundInfo(file.name, error, file.absolutePath)
    }

    override val sounds: List<SoundInfo>
        get() {
        // Rescans the folder on every read. No resolver, no path, a null listing or any exception
        // gives an empty list, and the order is whatever listFiles returns.
        val settings = settings ?: return emptyList()
        val dir = settings.getAppSpecificPath("sounds")

        if (dir != null) {
            try {
                val files = File(dir).listFiles()
                if (files != null) {
                    return files.map { toSoundItem(it) }
                }
            } catch (ex: Throwable) {
                return emptyList()
            }
        }

        return emptyList()
    }

    /**
     * Rescans the folder on each call; an out-of-range index gives null.
     */
    override fun getFileName(index: Int): String? = sounds.getOrNull(index)?.name

    override fun removeListener(filesChanged: SoundListListener) {
        listeners.remove(filesChanged)
    }

    /**
     * Creates the sounds folder when it is absent and deletes nothing; a SecurityException is
     * swallowed.
     */
    override fun clear() {
        val dir = settings?.getAppSpecificPath("sounds")
        try {
            if (dir != null) {
                val file = File(dir)
                if (!file.exists()) {
                    FileStream.createFolder(dir)
                }
            }
        } catch (ex: SecurityException) {
        }
    }

    override fun setConfig(config: SettingsProvider) {
        // A missing flag reads as 0, so the move keeps running until MIGRATION_DONE is stored.
        if (persistentStorage.getInt2(MIGRATION_PREF_KEY, 0) == MIGRATION_DONE) {
            return
        }

        val context = AppGlobals.getAppContext()
        val filesDir = context.filesDir

        // Gives up without setting the flag when filesDir is not an existing directory.
        if (!filesDir.isDirectory || !filesDir.exists()) {
            AppGlobals.getFileStore().logError("(SETTINGS) Unable to find files dir to migrate user notification settings")
            return
        }

        val setting1 = config.fileIncoming()
        val setting2 = config.fileIncomingOver()
        val setting3 = config.fileCTS()
        val setting4 = config.fileUserTextMessage()
        // These are forced non-null, so a provider without one of these named settings throws
        // NullPointerException before anything moves.
        val setting5 = config.settingNamed("fileImage")!!
        val setting6 = config.fileCallAlert()
        val setting7 = config.fileConnectionLost()
        val setting8 = config.fileError()
        val setting9 = config.fileDefaultContactSelected()
        val setting10 = config.settingNamed("fileChannelAlert")!!
        val setting11 = config.settingNamed("fileLocation")!!

        val soundSettings = listOf(setting1, setting2, setting3, setting4, setting5, setting6, setting7, setting8, setting9, setting10, setting11)

        val soundsPath = settings?.getAppSpecificPath("sounds")
        if (soundsPath != null) {
            val soundsDir = File(soundsPath)
            if (!soundsDir.exists()) {
                soundsDir.mkdirs()
            }
            // Only a failed rename clears this; absent legacy files don't. A failure therefore
            // leaves the flag unset, and the whole migration is retried on a later call.
            var allMoved = true
            soundSettings.forEach { setting ->
                val existingPath = SeldezoBase.getInstance().filesDir.path
                // Only defined settings get a legacy path: the files dir, a separator if missing,
                // then alert-, the name passed through MediaUtils.toLowerCase, and .wav.
                val oldSoundPath = if (!MediaUtils.isEmpty(existingPath) && setting.isDefined()) {
                    val basePath = if (!existingPath.endsWith(File.separator)) {
                        existingPath + File.separator
                    } else {
                        existingPath
                    }
                    basePath + "alert-" + MediaUtils.toLowerCase(setting.name) + ".wav"
                } else {
                    null
                }
                if (oldSoundPath != null) {
                    AppGlobals.getFileStore().logInfo("(SETTINGS) Legacy path for ${setting.name} is $oldSoundPath")
                }
                val existingSoundFile = oldSoundPath?.let { File(oldSoundPath) }
                if (existingSoundFile != null) {
                    AppGlobals.getFileStore().logInfo("(SETTINGS) User set a custom sound previously for ${setting.name}.")
                }
                if (existingSoundFile != null && existingSoundFile.exists()) {
                    // The target uses the setting's unchanged name, and the setting is repointed
                    // only if the rename succeeds.
                    val newPath = File(soundsDir, "${setting.name}.wav")
                    AppGlobals.getFileStore().logInfo("(SETTINGS) New path for ${existingSoundFile.absolutePath} is ${newPath.absolutePath}")
                    if (existingSoundFile.renameTo(newPath)) {
                        setting.value = newPath.absolutePath
                    } else {
                        allMoved = false
                    }
                }
            }
            if (allMoved) {
                this.persistentStorage.putInt(MIGRATION_PREF_KEY, MIGRATION_DONE)
            }
        } else {
            // No flag is stored here, so the next call tries again.
            AppGlobals.getFileStore().logError("(SETTINGS) Unable to access sounds directory")
        }
    }

    override fun deleteSound(path: String) {
        backgroundRunner.post(FileDeleteTask(this, path))
    }

    override fun addListener(filesChanged: SoundListListener) {
        listeners.add(filesChanged)
    }

    override fun importSound(uri: Uri?, forSoundName: String) {
        // A null uri is ignored; otherwise the copy runs later on the background dispatcher.
        if (uri != null) {
            backgroundRunner.post(SoundCopyTask(this, uri, forSoundName))
        }
    }

    companion object {
        /**
         * 1 MiB; toSoundItem flags only files strictly larger than this.
         */
        private const val MAX_SOUND_SIZE = 1024 * 1024
        const val MIGRATION_PREF_KEY = "migration_performed"
        const val MIGRATION_DONE = 1

        /** The listeners added to repo, in the order they were added (NotifyListenersTask). */
        @JvmStatic
        fun getListeners(repo: NotificationSoundsRepository): Set<SoundListListener> = repo.listeners

        /**
         * Reads the display name from the first row of a query on the uri, and the finally block
         * closes the cursor even when reading throws.
         */
        fun queryDisplayName(repo: NotificationSoundsRepository, uri: Uri): String {
            val context = AppGlobals.getAppContext()
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, null, null, null, null)
                // A missing cursor fails like an unset lateinit cursor
                if (cursor == null) {
                    throw UninitializedPropertyAccessException("lateinit property cursor has not been initialized")
                }
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                return cursor.getString(nameIndex)
            } finally {
                cursor?.close()
            }
        }
    }
}
