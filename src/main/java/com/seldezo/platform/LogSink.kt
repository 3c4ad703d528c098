/*
 * Implements TextLog. Warnings and info go to the network instance's formatLogDetails and are
 * dropped when no instance exists; exceptions go to CrashLog. The text property keeps the latest
 * fatal initialization error and writes each non-null value to the file store's debug log.
 */
package com.seldezo.platform

import app.collections.CrashLog
import app.ui.mode.TextLog

class LogSink : TextLog {

    /**
     * Contains the most recent fatal initialization error.
     */
    private var initError: String? = null

    override fun logWarning(body: String) {
        var instance = AppGlobals.getNetwork()
        if (instance != null) {
            instance.formatLogDetails(body, null, null)
        }
    }

    override fun logInfo(body: String) {
        var instance = AppGlobals.getNetwork()
        if (instance != null) {
            // Info entries carry the current audio test report on a new line.
            instance.formatLogDetails(body + "\n" + DeviceInfo.getAudioTestReport(), null, null)
        }
    }

    override var text: String?
        get() = initError

        set(value) {
            initError = value
            if (value != null) {
                var store = AppGlobals.getFileStore()
                store.logDebug("(INIT) Fatal error: " + value)
            }
        }

    override fun logError(t: Throwable) {
        CrashLog.logException(t)
    }

}
