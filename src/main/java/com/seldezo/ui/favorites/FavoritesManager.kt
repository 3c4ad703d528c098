package com.seldezo.ui.favorites

import app.contacts.ContactItem

/**
 * The one favourites store of the app.
 */
object FavoritesManager {
    @JvmStatic
    val instance: FavoritesImpl by lazy { FavoritesImpl() }

    fun add(contact: ContactItem?) {
        instance.add(contact)
    }

    fun remove(contact: ContactItem?) {
        instance.remove(contact)
    }
}
