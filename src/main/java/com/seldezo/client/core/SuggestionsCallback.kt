/*
 * Handles the response to one search-suggestions request and reports the outcome to the
 * SearchSuggestions that owns it. Each callback first detaches itself from the HttpClient. A
 * successful body is decoded as a JSON array whose objects each give a "text" string, and the list
 * goes to onSuggestionsWithData(). A null body, bad JSON, a bad entry or a failed status sets the
 * owner's done flag, plus the loading or failed flag, and calls onSuggestions() without data.
 * Every log line gives the time elapsed since startTime.
 */
package com.seldezo.client.core

import app.transport.MessageStore
import app.transport.MessageStoreListener
import app.collections.StringUtils
import com.seldezo.platform.ObjectList
import com.seldezo.platform.HttpClient
import com.seldezo.platform.TimeUtils
import org.json.JSONArray
import org.json.JSONObject

class SuggestionsCallback internal constructor(private val onResponse: SearchSuggestions, private val pendingRequest: HttpClient, private val startTime: Long,
                            private val query: String)
    : MessageStoreListener {

    override fun onChunks(store: MessageStore, bytes: Array<ByteArray>?) {
        // Stops the request from calling back into this listener again.
        pendingRequest.setListener(null)
        if (bytes == null) {
            SearchSuggestions.setDone(onResponse, true)
            Logger.logWarning("(SEARCH SUGGESTIONS) Received null suggestions response in " + (TimeUtils.getElapsedMillis() - startTime) + " ms")
            onResponse.onSuggestions(onResponse, query)
            return
        }
        val s: String = StringUtils.decodeChunks(bytes)
        val streamJson: JSONArray
        try {
            streamJson = JSONArray(s)
        } catch (x: Throwable) {
            SearchSuggestions.setDone(onResponse, true)
            // Only the bad-JSON case also sets the loading flag.
            SearchSuggestions.setLoading(onResponse, true)
            Logger.logWarning("(SEARCH SUGGESTIONS) Received bad suggestions json " + (TimeUtils.getElapsedMillis() - startTime) + " ms")
            onResponse.onSuggestions(onResponse, query)
            return
        }
        val ls = ObjectList()
        try {
            for (i in 0 until streamJson.length()) {
                // A non-object entry makes this cast fail, and the whole response is then treated
                // as invalid.
                val jl: JSONObject = streamJson.get(i) as JSONObject
                // optString gives an empty string when an object has no "text".
                ls.add(jl.optString("text"))
            }
            Logger.logInfo("(SEARCH SUGGESTIONS) Received " + ls.size + " suggestions in " + (TimeUtils.getElapsedMillis() - startTime) + " ms")
        } catch (x: Throwable) {
            SearchSuggestions.setDone(onResponse, true)
            Logger.logWarning("(SEARCH SUGGESTIONS) Received invalid suggestions in " + (TimeUtils.getElapsedMillis() - startTime) + " ms (" + s + ")")
            onResponse.onSuggestions(onResponse, query)
            return
        }
        onResponse.onSuggestionsWithData(onResponse, query, ls)
    }

    override fun onStatus(store: MessageStore, code: Int, message: String) {
        pendingRequest.setListener(null)
        SearchSuggestions.setDone(onResponse, true)
        // The failed flag is set from whether the status message contains "timeout", ignoring
        // case.
        SearchSuggestions.setFailed(onResponse, StringUtils.indexOfIgnoreCase(message, "timeout") != -1)
        Logger.logWarning("(SEARCH SUGGESTIONS) Failed to receive suggestions in " + (TimeUtils.getElapsedMillis() - startTime) + " ms (" + code + "; " + message + ")")
        onResponse.onSuggestions(onResponse, query)
    }
}
