package com.seldezo.client.core

import com.seldezo.platform.AppGlobals

/** A debug line for the app's log (written only at the debug log level). */
object DebugLog {
    @JvmStatic
    fun write(text: String?) {
        AppGlobals.getFileStore().logDebug(text)
    }
}
