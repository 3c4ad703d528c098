/*
 * Contract for a favorites feature. Add, remove and eligibility checks take nullable contacts, and
 * state round-trips through load from a JSONObject and serialize to a String.
 */
package com.seldezo.ui.favorites

import app.contacts.ContactItem
import org.json.JSONException
import org.json.JSONObject

interface FavoritesFeature {

    fun addContact(contactItem: ContactItem?)

    fun canFavorite(contactItem: ContactItem?): Boolean

    fun isEnabled(): Boolean

    @Throws(JSONException::class)
    fun load(json: JSONObject?)

    fun removeContact(contactItem: ContactItem?)

    fun serialize(): String

    fun start()
}
