package com.seldezo.platform

import java.io.File

/** File helpers. */
object FileUtils {
    /** Deletes the file at path; true when it is gone. */
    @JvmStatic
    fun delete(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.delete() || !file.exists()
    }
}
