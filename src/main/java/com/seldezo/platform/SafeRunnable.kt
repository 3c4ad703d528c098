/*
 * Base for Runnables whose execute must never let a Throwable escape run. Any failure is logged to
 * the file store and to CrashLog, then swallowed.
 */
package com.seldezo.platform

import app.collections.CrashLog

abstract class SafeRunnable : Runnable {

	override fun run() {
		try {
			execute()
		} catch (e: Throwable) {
			ServiceLocator.getFileStore().error("Caught uncrashable throwable", e)
			CrashLog.logException(e)
		}
	}

	abstract fun execute()
}
