package com.seldezo.client.core

import com.seldezo.platform.AppGlobals
import common.utils.outline.calls.OutlinedCalls

/**
 * Static logging helpers.
 */
object Logger {
    @JvmStatic
    fun logDebug(entry: String) {
        // Debug text is written at info level.
        AppGlobals.getLogger().info(entry)
    }

    @JvmStatic
    fun logInfo(text: String) {
        OutlinedCalls.checkAndLog(text, "entry", text)
    }

    @JvmStatic
    fun logError(text: String, error: Throwable?) {
        OutlinedCalls.checkAndLogError(text, "entry", text, error)
    }

    @JvmStatic
    fun logWarning(text: String) {
        // Warnings go through the error path with no throwable.
        OutlinedCalls.checkAndLogError(text, "entry", text, null)
    }
}
