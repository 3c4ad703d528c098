package com.seldezo.client.core.news

/**
 * @param lastChecked Last reading of news. Use to tell the server which news you already have.
 * @param language Language code for localization.
 * @param product "zw" for the web client, "zc" otherwise.
 * @param role Role flag. For admin clients, set to "admin". Otherwise null.
 * @param version Application version number.
 */
class NewsRequest(
    val lastChecked: Long?,
    val language: CharSequence?,
    val product: CharSequence,
    val role: CharSequence?,
    val version: CharSequence
)
