package com.seldezo.core

import com.seldezo.platform.AppGlobals

/**
 * Holds the fatal error that stops the app from working (e.g. the native libraries failed to
 * load). While one is set the main screen hides its content and offers the problem report.
 */
class ErrorReporter {
	@Volatile
	private var error: String? = null

	/** The fatal error, or null while the app works. */
	fun getError(): String? = error

	fun hasError(): Boolean = error != null

	/** Records [message] as the fatal error; the first one is kept. */
	fun reportFatal(message: String) {
		synchronized(this) {
			if (error != null) {
				return
			}
			error = message
		}
		AppGlobals.getLogger().error("Fatal error: " + message, null)
	}

	fun clear() {
		error = null
	}
}
