package com.seldezo.client.core

/**
 * resolveUrl, getSharedStoragePath and getAppSpecificPath may return null; getBaseUrl never does.
 */
interface EndpointResolver {
    fun getBaseUrl(): String

    fun resolveUrl(baseUrl: String): String?

    fun getSharedStoragePath(url: String): String?

    fun getAppSpecificPath(url: String): String?
}
