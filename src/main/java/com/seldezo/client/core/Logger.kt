package com.seldezo.client.core

import com.seldezo.platform.AppGlobals
import com.seldezo.client.core.AppLog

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
        AppLog.checkAndLog(text, "entry", text)
    }

    @JvmStatic
    fun logError(text: String, error: Throwable?) {
        AppLog.checkAndLogError(text, "entry", text, error)
    }

    @JvmStatic
    fun logWarning(text: String) {
        // Warnings go through the error path with no throwable.
        AppLog.checkAndLogError(text, "entry", text, null)
    }

    /** A new builder starting with text. */
    @JvmStatic
    fun builder(text: String?): StringBuilder = AppLog.newBuilder(text)

    @JvmStatic
    fun concat(text: String?, value: Any?): String = AppLog.concat(text, value)

    /** Appends the parts to builder. */
    @JvmStatic
    fun appendFour(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?) {
        sb.append(a).append(b).append(c).append(d)
    }

    @JvmStatic
    fun appendThree(sb: StringBuilder, a: String?, b: String?, c: String?) {
        sb.append(a).append(b).append(c)
    }

    /** Writes an error line (text, tag, text, error) to the app's log. */
    @JvmStatic
    fun report(text: String?, tag: String?, entry: String?, error: Throwable?) {
        AppLog.logError(text, tag, entry, error)
    }

    @JvmStatic
    fun error(text: String?, tag: String?, entry: String?, error: Throwable?) {
        AppLog.logError(text, tag, entry, error)
    }

    /** Writes an info line (text, tag, text) to the app's log. */
    @JvmStatic
    fun logEntry(text: String?, tag: String?, entry: String?) {
        AppLog.info(text, tag, entry)
    }
}
