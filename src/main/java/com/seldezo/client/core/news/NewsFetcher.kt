/*
 * Builds a query from a NewsRequest, sends a GET to the news endpoint through the connection's
 * handler, and parses the JSON reply into a NewsList of news bot items. Null is returned both for
 * a null request and for any exception while fetching or parsing. Each case is logged, so callers
 * can't tell them apart by the result.
 */
package com.seldezo.client.core.news

import app.contacts.NewsBotContact
import app.collections.StringUtils
import app.transport.ConnectionCallbacks
import com.seldezo.platform.ServiceLocator
import org.json.JSONObject
import com.seldezo.client.core.news.NewsApi as NewsProvider
import com.seldezo.client.core.news.NewsList as NewsResult

/** Fetches news items from the API. */
class NewsFetcher(private val networkEnvironment: ConnectionCallbacks) : NewsProvider {

	override fun fetch(callback: NewsRequest?): NewsResult? {
		if (callback == null) {
			ServiceLocator.getLogger().log("(NEWS) Null configuration, unable to fetch news from API")
			return null
		}
		val httpClient = networkEnvironment.getHandler()
		// With product "app", version "3", language "en" and no lastChecked or role, the query
		// becomes "?platform=android&product=app&version=3&locale=en".
		var query = "?platform=android&product="
		query += callback.product
		query += "&version="
		query += callback.version
		val since: Number? = callback.lastChecked
		// toLong truncates, so a lastChecked of 1.9 is sent as 1.
		since?.let { query += "&since=${since.toLong()}" }
		val locale: CharSequence? = callback.language
		locale?.let { query = "$query&locale=$locale" }
		val role: CharSequence? = callback.role
		role?.let { query = "$query&role=$role" }
		val uri = "https://news.example/messages" + query
		ServiceLocator.getLogger().log("(NEWS) Fetching news from $uri")
		try {
			val response = httpClient.get(uri, null, true, true, null)
			val json = JSONObject(StringUtils.decodeChunks(response.chunks))
			val ts: Long = json.optLong("ts")
			val presentation = json.optJSONObject("presentation")
			// "Acme" is used only when presentation is missing; a presentation without a name
			// yields an empty string from optString.
			val name: String = presentation?.optString("name")
					?: "Acme"
			// Without a messages array the result still carries ts and name, with an empty list.
			val messages = json.optJSONArray("messages")
					?: return NewsResult(ts, name, emptyList())
			val news = arrayListOf<NewsItem>()
			for (i in (0 until messages.length())) {
				val item = messages.getJSONObject(i)
				// The API sends seconds
				val itemTimestamp = item.optLong("ts") * 1000
				val contentText: CharSequence = item.optString("content")
				val imageUrl: CharSequence = item.optString("image")
				val id: Long = item.optLong("id", 0L)
				// Items with id 0 or no id are dropped. An image takes precedence over text, and
				// an item with neither is skipped.
				if (id != 0L) {
					if (imageUrl.length != 0) {
						news.add(NewsItem(id, itemTimestamp, NewsBotContact.instance, contentText, imageUrl))
					} else if (contentText.length != 0) {
						news.add(NewsItem(id, itemTimestamp, NewsBotContact.instance, contentText, null))
					}
				}
			}
			return NewsResult(ts, name, news)
		} catch (e: Throwable) {
			ServiceLocator.getLogger().logError("(NEWS) Unable to load news", e)
		}
		return null
	}
}
