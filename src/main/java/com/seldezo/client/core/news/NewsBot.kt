package com.seldezo.client.core.news

import androidx.annotation.WorkerThread
import app.contacts.NewsBotContact
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.news.NewsMessage as NewsImageItem
import com.seldezo.client.core.news.NewsTextMessage as NewsTextItem
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.wrappers.WrappedMessage
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.TimeUtils
import java.util.UUID

class NewsBot(
    private val config: NewsConfig
) {
    /**
     * Set by start and cleared by stop; loadNews does not change it.
     */
    fun isRunning() = running

    /**
     * Fetch the news feed from the network and pass found items to filters.
     */
    private fun loadNews() {
        AppGlobals.fileStore.info("(NEWS) Attempting to load news from network")

        // variable to hold unique news ids
        val newsIds = HashSet<Long>()

        // A missing or non-numeric stored value is sent as null, meaning no previous check.
        val fetchLastChecked =
            config.storage.getRawString(LAST_CHECKED_TIMESTAMP_KEY + config.userUniqueIdentifier)?.toLongOrNull(10)
        val product = if (config.isWebClient) "zw" else "zc"
        val role = if (config.contactList.isAdmin) "admin" else null

        val request = NewsRequest(
            fetchLastChecked,
            config.languageManager.label,
            product,
            role,
            config.appVersion
        )
        // Blocking network call; this is why start must run on a worker thread.
        val newsList = config.apiConnection.fetch(request)
        if (newsList != null) {
            // Keys carry the user suffix, matching the read above.
            config.storage.renameKey(
                LAST_CHECKED_TIMESTAMP_KEY + config.userUniqueIdentifier,
                newsList.timestamp.toString()
            )
            config.storage.renameKey(
                LAST_CHECKED_NAME_KEY + config.userUniqueIdentifier,
                newsList.contactName.toString()
            )

            NewsBotContact.instance.setDisplayName(newsList.contactName.toString())

            // base timestamp to sort by
            var stamp = TimeUtils.getWallClockMillis() - newsList.size

            for (item in newsList) {

                var consumed = false

                // Deterministic, so the same item yields the same id on every fetch.
                val id = factoryKey(item.timestamp, item.id, item.priority())

                // offer it as an image message
                if (item.body?.isNotEmpty() == true) {
                    val imageMessage = NewsImageItem(item, id, stamp)
                    if (config.imageProcessor.matches(imageMessage)) {
                        consumed = true
                    }
                }

                // The text form is tried only when the image filter declined and a title exists.
                if (!consumed) {
                    if (item.title?.isNotEmpty() == true) {
                        val textMessage = NewsTextItem(item.contact, item.title.toString(), id, item.timestamp, stamp, item.id)
                        // otherwise offer it as a text message
                        if (config.textProcessor.matches(textMessage)) {
                            consumed = true
                        }
                    }
                }

                // Only items some filter accepted are counted for analytics.
                if (consumed) {
                    newsIds.add(item.id)
                }

                // Advances even for unconsumed items, so stamps follow list position.
                stamp++ // increment the base offset
            }
        } else {
            // On a failed fetch, stored checkpoints and the display name are left untouched.
            return
        }
        // Append all the analytics events
        for (newsId in newsIds) {
            // Events are sent only after the whole list has been processed.
            val analyticsEvent = BasicAnalyticsEvent("news_received")
            analyticsEvent.putProperty("id", newsId)
            ServiceLocator.getCallHandler().send(WrappedMessage(analyticsEvent))
        }
    }

    /**
     * Generate a UUID from the news item's timestamp, id and priority.
     */
    private fun factoryKey(
        timestamp: Long,
        id: Long,
        priority: Int
    ): String = "news_item_${timestamp}_${id}_$priority".encodeToByteArray().let {
        // Name-based UUID over the UTF-8 bytes. For example, "news_item_5_42_0" always maps to the
        // same UUID, and changing the priority changes it.
        UUID.nameUUIDFromBytes(it).toString()
    }

    /**
     * Start the bot and schedule a timer for the default or provided interval.
     */
    @WorkerThread
    fun start() {
        // The first load runs synchronously before the timer is scheduled.
        loadNews()

        val refreshInterval = config.refreshInterval
        if (refreshInterval > 0) {
            config.timer.schedule(refreshInterval, Runnable { loadNews() }, "news updates")
        }
        // Set after scheduling, so isRunning stays false if the first load throws.
        running = true
    }

    /**
     * Stop the timer
     */
    fun stop() {
        // The shared scheduler is stopped only if it reports running.
        if (config.timer.isRunning) {
            config.timer.stop()
        }
        running = false
    }

    companion object {
        private const val LAST_CHECKED_TIMESTAMP_KEY = "last_checked_news_timestamp"
        private const val LAST_CHECKED_NAME_KEY = "last_checked_name"
    }

    private var running = false
}
