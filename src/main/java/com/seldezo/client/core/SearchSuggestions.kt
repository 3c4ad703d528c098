/*
 * Starts an HTTP lookup for suggestions and keeps loading, failed and done flags for it. A new
 * SuggestionsCallback is set as the listener of each request, the companion setters are how
 * outside code changes the private flags, and subclasses supply the two result methods.
 */
package com.seldezo.client.core

import app.collections.ItemList
import com.seldezo.platform.HttpClient
import com.seldezo.platform.TimeUtils

abstract class SearchSuggestions {

    private var done = false

    private var loading = false

    private var failed = false


    abstract fun onSuggestions(sender: SearchSuggestions, result: String)

    abstract fun onSuggestionsWithData(sender: SearchSuggestions, result: String, data: ItemList)

    val isLoading: Boolean
        get() {
            return loading
        }

    val isFailed: Boolean
        get() {
            return failed
        }

    fun search(url: String) {
        // Each search clears loading and failed first, so an earlier search's flags don't carry
        // over; done is left as it was.
        loading = false
        failed = false
        val startedAt = TimeUtils.getElapsedMillis()
        val client = HttpClient()
        client.setListener(SuggestionsCallback(this, client, startedAt, url))
        // A request that gets no answer within 20000 ms, that is 20 seconds, times out.
        client.setTimeoutMillis(20000)
        Logger.logInfo("(SEARCH SUGGESTIONS) Looking for suggestions [$url]")
        client.getAsync(url, null, true, true, null)
    }

    companion object {
        @JvmStatic
        fun setLoading(suggestions: SearchSuggestions, loading: Boolean) {
            suggestions.loading = loading
        }

        @JvmStatic
        fun setDone(suggestions: SearchSuggestions, done: Boolean) {
            suggestions.done = done
        }

        @JvmStatic
        fun setFailed(suggestions: SearchSuggestions, failed: Boolean) {
            suggestions.failed = failed
        }
    }
}
