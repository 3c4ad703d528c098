/*
 * AppLog that discards every message and level change. It always reports level 0 and answers each
 * getEntry with an empty snapshot at 0.
 */
package com.seldezo.platform

import com.seldezo.client.core.AppLog
import com.seldezo.client.core.LogSnapshot

internal class NullLogger : AppLog {
	override fun getEntry(seq: Long): LogSnapshot {
		val lines = arrayOf<String>()
		return LogSnapshot(0, lines)
	}

	override fun setLevel(level: Int) {
	}

	override fun getLevel(): Int {
		return 0
	}

	override fun info(message: String) {
	}

	override fun debug(message: String) {
	}

	override fun warn(message: String) {
	}

	override fun error(message: String, ex: Throwable?) {
	}
}
