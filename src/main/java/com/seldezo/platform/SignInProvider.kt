/*
 * Declares a provider's display texts, icon URL, options and accounts, filled through
 * loadFromJson; getSignInUrl may return null for the given SignInParams.
 */
package com.seldezo.platform

import org.json.JSONObject

/**
 * Represents a sign in provider.
 */
interface SignInProvider {
    val id: String
    val title: String
    val description: String
    val domain: String
    val iconUrl: String
    val options: List<*>
    val accounts: List<*>
    val footer: String?
    val helpUrl: String?
    val subtitle: String?
    fun reset()
    fun loadFromJson(json: JSONObject)
    fun getSignInUrl(source: SignInParams): String?
}
