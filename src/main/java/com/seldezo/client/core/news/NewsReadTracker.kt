/*
 * Sends a "news_read" analytics event for history items of kind 4096 with a non-zero duration,
 * using the duration as the event id. Only items that started within 24 hours of server time are
 * reported.
 */
package com.seldezo.client.core.news

import app.history.HistoryItem
import app.history.ItemCallback
import com.seldezo.client.core.analytics.Analytics
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.wrappers.WrappedMessage
import com.seldezo.platform.TimeUtils
import java.util.concurrent.TimeUnit

/** Tracks news read by the user. */
class NewsReadTracker(private val analytics: Analytics) : ItemCallback {
	override fun onItem(item: HistoryItem) {
		// Only news items read within a day are reported
		if (item.getDuration() == 0L || item.getKindCode() != 4096) {
			return
		}
		val now = TimeUtils.getServerTime()
		// The conversion truncates: an item started 24 h 50 min ago counts as 24 and is reported,
		// while one 25 h old is not.
		if (TimeUnit.HOURS.convert(now - item.getStartTime(), TimeUnit.MILLISECONDS) > 24) {
			return
		}
		if (item.getDuration() != 0L && item.getKindCode() == 4096) {
			val event = BasicAnalyticsEvent("news_read")
			event.putProperty("id", item.getDuration())
			analytics.send(WrappedMessage(event))
		}
	}
}
