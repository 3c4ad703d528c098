/*
 * Chat history entry for a news message that holds its image bytes until the first canProcess call
 * writes them to the media cache. It also carries a sent flag that callers set and read.
 */
package com.seldezo.client.core.news

import app.history.ChatMessage
import app.history.MediaCache
import app.history.RingCacheFile

/** Chat message for `NewsMessage`. */
class NewsChatMessage(message: NewsMessage, private var data: ByteArray?) : ChatMessage(message) {

	private var sent = false

	init {
		setUpdatedTime(message.getLocalId())
		setMode(2)
		setColor(1)
	}

	fun isSent(): Boolean = sent

	/**
	 * Data is cleared after one write attempt, even a failed one, so later calls return true
	 * without writing again. A null cache counts as a failed write.
	 */
	override fun canProcess(cacheFile: RingCacheFile?, mediaCache: MediaCache?): Boolean {
		val data = data
		data?.let {
			val entry = mediaCache?.writeEntries(this, data, data)
			this.data = null
			return !(entry == null || entry.isEmpty())
		}
		return true
	}

	fun setSent(value: Boolean) {
		sent = value
	}
}
