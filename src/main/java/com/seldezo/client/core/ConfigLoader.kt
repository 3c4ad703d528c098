package com.seldezo.client.core

import app.collections.ErrorListener
import com.seldezo.core.ConfigResponse
import com.seldezo.core.ServerConfig

/**
 * The search screens' way to the alternate server config after a search failed on the standard
 * address: the record [AlternateServerResolver] downloads and parses, on the calling thread.
 * The config URL of the account is passed along as the screens hold it; the record's own address
 * is [AlternateServerResolver.recordUrl].
 */
object ConfigLoader {

    /** The alternate config record, or null when none could be had. */
    @JvmStatic
    fun loadAlternate(configUrl: String?, callback: ErrorListener?): ConfigResponse? =
        AlternateServerResolver.resolve(null, callback)

    /** The alternate config as the channel suggestions read it (its server address), or null. */
    @JvmStatic
    fun loadConfig(configUrl: String?, callback: ErrorListener?): ServerConfig? =
        loadAlternate(configUrl, callback)?.let { ServerConfig(it.route) }
}
