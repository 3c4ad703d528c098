/*
 * Runnable that deletes one sound file, then posts a listener-notification task with code 1 to the
 * owner's UI runner.
 */
package com.seldezo.ui.settings.notifications

import java.io.File
import java.io.IOException

internal class FileDeleteTask(
    @JvmField internal val owner: NotificationSoundsRepository,
    private val filePath: String,
) : Runnable {

    override fun run() {
        try {
            File(filePath).delete()
            owner.uiRunner.post(NotifyListenersTask(1, this))
        } catch (ignored: IOException) {
        }
    }
}
