/*
 * Wraps a RandomAccessFile behind the ByteStream interface, opening it in the constructor and
 * treating a null handle as closed in every method. No operation throws: when the handle is null
 * or the underlying call fails, it returns a neutral value (false, 0 or -1) instead. Once close()
 * or rewind() clears the handle, every later call falls through to those neutral results. The
 * companion creates folders, reporting failures through the shared fileStore log, and deletes
 * files.
 */
package com.seldezo.platform

import app.collections.ByteStream

import com.seldezo.client.core.Logger

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

open class FileStream(private var filePath: String?, mode: Int) : ByteStream {

    private var file: RandomAccessFile? = null

    /** Конструктор. Открывает файл на чтение или, при mode == 1, на запись */
    init {
        try {
            // Mode 1 opens for read and write and creates the file if it is missing. Any other
            // mode is read-only and throws for a missing file, which the catch below logs, leaving
            // the handle null.
            val imode = if (mode == 1) "rw" else "r"
            file = RandomAccessFile(filePath, imode)
            // Files longer than Integer.MAX_VALUE bytes are closed and rejected, since length()
            // reports an Int. A failing length check counts as too long.
            val len = try {
                file!!.length() > Integer.MAX_VALUE
            } catch (ign: IOException) {
                true
            }
            if (len) {
                try {
                    file!!.close()
                } catch (ign: IOException) {
                }
                file = null
            }
        } catch (t: Throwable) {
            Logger.logWarning("Error opening file$t")
        }
    }

    override fun seekTo(size: Long): Boolean {
        val v = file ?: return false
        try {
            // Truncates or extends the file to size bytes. If the current position lies past the
            // new end, RandomAccessFile moves it to that end.
            v.setLength(size)
            return true
        } catch (t: Throwable) {
        }
        return false
    }

    override fun isOpen(): Boolean {
        return file != null
    }

    override fun rewind() {
        if (file == null) return
        // Closes the stream only when the file has vanished from disk. Otherwise neither the
        // handle nor the position changes.
        val fl = File(filePath)
        if (!fl.exists()) close()
    }

    override fun close() {
        val v = file ?: return
        try {
            v.close()
        } catch (ign: Throwable) {
        }
        file = null
    }

    override fun flush() {
        val v = file ?: return
        try {
            // Forces buffered writes down to the storage device through the file descriptor. A
            // failure is ignored.
            v.fd.sync()
        } catch (ign: Throwable) {
        }
    }

    override fun length(): Int {
        val v = file ?: return 0
        try {
            // Reads the current length, narrowed to Int. Any error reports 0, the same as a closed
            // stream.
            return v.length().toInt()
        } catch (t: Throwable) {
        }
        return 0
    }

    override fun read(buf: ByteArray?, off: Int, len: Int): Int {
        val v = file ?: return -1
        try {
            // Returns -1 at end of file, when the stream is closed and on any error, so callers
            // cannot tell these cases apart.
            return v.read(buf, off, len)
        } catch (ign: Throwable) {
        }
        return -1
    }

    override fun write(buf: ByteArray?, off: Int, len: Int): Int {
        val v = file ?: return 0
        try {
            v.write(buf, off, len)
            // Success reports the full len and any failure reports 0, so a partially written count
            // is never returned.
            return len
        } catch (ign: Throwable) {
        }
        return 0
    }

    override fun write(buf: ByteArray?): Int {
        // A null buffer counts as zero bytes written.
        if (buf == null) return 0
        val len = buf.size
        val v = file ?: return 0
        try {
            v.write(buf, 0, len)
            return len
        } catch (ign: Throwable) {
        }
        return 0
    }

    override fun skipBytes(len: Int): Boolean {
        val b = len.toLong()
        val v = file ?: return false
        return try {
            // Seeks to the absolute offset len from the start of the file, not relative to the
            // current position. Seeking past the end is allowed and does not change the length.
            v.seek(b)
            true
        } catch (ign: Throwable) {
            false
        }
    }

    companion object {

        @JvmStatic
        fun createFolder(path: String?): Boolean {
            if (path == null) return false
            try {
                val f = File(path)
                // mkdirs() returns false when the directory already exists, so that case is
                // checked before an error is reported.
                if (!f.mkdirs()) {
                    if (f.isDirectory && f.exists()) return true // if already exists
                    fileStore.error("Error creating folder", null)
                    return false
                }
                return true
            } catch (t: Throwable) {
                fileStore.error("Error opening folder", t)
                return false
            }
        }

        @JvmStatic
        fun deleteFile(path: String?): Boolean {
            return try {
                // A null path makes the File constructor throw NullPointerException, which is
                // caught here and reported as false.
                File(path).delete()
            } catch (t: Throwable) {
                false
            }
        }
    }
}
