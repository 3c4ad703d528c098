package com.seldezo.ui.favorites

import app.contacts.ContactItem

/**
 * Favourite contacts and channels: whether the feature is on, whether a contact can be one, and
 * adding or removing one.
 */
interface Favorites {
    fun isEnabled(): Boolean

    fun isFavoritable(contact: ContactItem?): Boolean

    fun add(contact: ContactItem?)

    fun remove(contact: ContactItem?)

    companion object {
        @JvmField
        val instance: Favorites = FavoritesManager.instance

        fun add(contact: ContactItem?) {
            instance.add(contact)
        }

        fun remove(contact: ContactItem?) {
            instance.remove(contact)
        }
    }
}
