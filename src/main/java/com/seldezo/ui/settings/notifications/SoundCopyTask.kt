/*
 * Imports one audio file from a URI into the app's sounds folder. It picks a file name, clears the
 * existing sounds, copies the data in 1024-byte chunks up to a size cap, and then notifies
 * listeners through the UI runner with code 0.
 */
package com.seldezo.ui.settings.notifications

import android.content.ContentResolver
import android.net.Uri
import com.seldezo.platform.FileStream
import com.seldezo.platform.MediaUtils
import java.io.File
import java.io.InputStream

internal class SoundCopyTask(
    @JvmField internal val owner: NotificationSoundsRepository,
    private val uri: Uri,
    private val soundName: String,
) : Runnable {

    override fun run() {
        val sounds = owner.settings?.getAppSpecificPath("sounds")
        val limit = 1048576
        var input: InputStream? = null
        var output: FileStream? = null
        var ok = true
        var error = false
        // Get file name to store
        var name = try {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                NotificationSoundsRepository.queryDisplayName(owner, uri)
            } else {
                uri.lastPathSegment
            }
        } catch (ignored: Throwable) {
            null
        }
        // Keeps only the last path element, e.g. "a/b/tone.mp3" becomes "tone.mp3".
        name = name?.let { File(it).name }
        // Empty, "." and ".." names fall back to soundName plus ".wav", e.g. "ringtone.wav".
        if (name.isNullOrEmpty() || name == "." || name == "..") {
            name = soundName + ".wav"
        }
        // With no sounds path, nothing is cleared or copied and no listener is notified.
        if (sounds != null) {
            try {
                // Get target file name
                val fileName = File(sounds, name).absolutePath

                // Delete all existing sounds before adding the new one
                owner.clear()

                // Copy file but make sure it's not too big
                input = MediaUtils.openInputStream(uri)
                output = FileStream(fileName, 1)
                val buffer = ByteArray(1024)
                var read = input!!.read(buffer)
                var total = 0
                // Ends on a short write, once total exceeds 1,048,576 bytes, or at end of stream
                // (read of 0 or less).
                while (ok && !error && read > 0) {
                    total += read
                    if (output.write(buffer, 0, read) != read) {
                        ok = false
                    } else if (total > limit) {
                        error = true
                    }
                    read = input!!.read(buffer)
                }
            } catch (ignored: Throwable) {
            }
            // Runs even after a caught failure, and the earlier clear() is not undone.
            output?.close()
            input?.close()
            owner.uiRunner.post(NotifyListenersTask(0, this))
        }
    }
}
