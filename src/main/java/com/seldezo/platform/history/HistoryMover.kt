/*
 * Moves a history file from a legacy path to a scoped path once, as a MigrationTask. run() stops
 * early when both path strings are equal, when the source is missing or when the destination
 * already exists; otherwise it creates the destination's parent folder and moves the file. Every
 * outcome, including thrown errors, is logged through AppGlobals' file store and not passed on to
 * the caller.
 */
package com.seldezo.platform.history

import android.os.Build
import androidx.annotation.RequiresApi
import app.history.MigrationTask
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.FileStream
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

@RequiresApi(Build.VERSION_CODES.O)
class HistoryMover(
		private val copyFrom: String,
		private val copyTo: String) : MigrationTask {
	override fun run() {
		if (copyFrom.compareTo(copyTo) == 0) {
			AppGlobals.getFileStore().info("(HISTORY) Moving skipped (legacy and scoped history are the same)")
			return
		}

		val srcFile: Path
		val dstFile: Path
		try {
			srcFile = FileSystems.getDefault().getPath(copyFrom) ?: return
			dstFile = FileSystems.getDefault().getPath(copyTo) ?: return
		} catch (t: Throwable) {
				AppGlobals.getFileStore().error("(HISTORY) Moving failed to initialize", t)
			return
		}

		if (!Files.exists(srcFile)) {
			AppGlobals.getFileStore().debug("(HISTORY) Moving skipped (legacy history doesn't exist)")
			return
		}
		// Checked before moving so an existing scoped history is never replaced; Files.move
		// without options would also refuse to overwrite it.
		if (Files.exists(dstFile)) {
			AppGlobals.getFileStore().debug("(HISTORY) Moving skipped (scoped history already exists)")
			return
		}

		AppGlobals.getFileStore().debug("(HISTORY) Moving from [$copyFrom] to [$copyTo]")
		try {
			// Make sure folder exists
			FileStream.createFolder(dstFile.parent?.toAbsolutePath().toString())

			Files.move(srcFile, dstFile)
			AppGlobals.getFileStore().debug("(HISTORY) Moving completed")
		} catch (t: Throwable) {
			AppGlobals.getFileStore().error("(HISTORY) Moving failed to complete", t)
		}
	}
}
