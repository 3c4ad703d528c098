package com.seldezo.client.core

import app.collections.ErrorListener
import app.collections.StringUtils
import com.seldezo.core.ConfigResponse
import com.seldezo.platform.HttpClient
import com.seldezo.platform.ServerEndpoints

/**
 * Finds the alternate server record of a work network whose config host could not be reached:
 * the "c/d/u/w" route record ([ConfigResponse]) naming the domain to use instead of the known one,
 * the config URL and the servers. ServerConfig asks for it once after a failed config download and
 * retries the download on the record's domain.
 *
 * The record is downloaded from [recordUrl]. Nothing in the app names where the record is
 * published, so the address is set by whoever starts the app (null: no alternate, the download
 * failure stands).
 */
object AlternateServerResolver {

    /** Where the alternate server record is downloaded from; null when none is known. */
    @JvmStatic
    @Volatile
    var recordUrl: String? = null

    /**
     * Downloads and parses the record on the calling thread (a failed config download reports on a
     * worker thread). Null when no address is set, the download fails or the text is no record.
     * The listener, when given, hears a network error on failure.
     */
    @JvmStatic
    fun resolve(config: ServerEndpoints?, callback: ErrorListener?): ConfigResponse? {
        val url = recordUrl
        if (url.isNullOrEmpty()) {
            return null
        }
        val reply = try {
            HttpClient().get(url, null, true, true, null)
        } catch (e: Throwable) {
            Logger.logError("(OEM) Failed to download the alternate server record from $url", e)
            null
        }
        if (reply == null || !reply.complete) {
            return null
        }
        return ConfigResponse.parse(StringUtils.decodeChunks(reply.chunks)?.trim())
    }
}
