package com.seldezo.client.core.news

/**
 * Read-only list of [NewsItem]s with the feed's timestamp and contact name.
 */
class NewsList (
    val timestamp: Long,
    val contactName: CharSequence,
    private val list: List<NewsItem>
) : List<NewsItem> by list
