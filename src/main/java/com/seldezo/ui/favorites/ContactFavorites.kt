/*
 * Exposes the favorites feature as a single object. Adding a contact sends a FavoriteAddRequest
 * whose reply goes to the shared ADD_HANDLER. Eligibility, enabled state, loading, removal and
 * serialization are passed straight to FavoritesManager.instance.
 */
package com.seldezo.ui.favorites

import app.contacts.ContactItem
import com.seldezo.client.core.FavoriteAddRequest
import com.seldezo.platform.AppGlobals
import org.json.JSONException
import org.json.JSONObject

/**
 * Favorites feature that delegates to the shared favorites manager.
 */
object ContactFavorites : FavoritesFeature {

    private val manager = FavoritesManager.instance

    /**
     * A null contact returns before anything is logged or sent.
     */
    override fun addContact(contact: ContactItem?) {
        if (contact == null) {
            return
        }

        AppGlobals.fileStore.logInfo("(FAVORITES) add $contact")

        FavoriteAddRequest(
            AppGlobals.network,
            contact.name,
            contact.isGroupLike,
            FavoriteChangeHandler.ADD_HANDLER
        ).start(null, null)
    }

    /**
     * A contact qualifies only when the manager is enabled, the contact and its name are non-null,
     * and its type is not 4.
     */
    override fun canFavorite(contact: ContactItem?): Boolean {
        return manager.isEnabled()
                && contact != null
                && contact.name != null
                && contact.type != 4
    }

    override fun isEnabled(): Boolean {
        return manager.isEnabled()
    }

    @Throws(JSONException::class)
    override fun load(json: JSONObject?) {
        manager.load(json)
    }

    override fun removeContact(contact: ContactItem?) {
        manager.removeContact(contact)
    }

    override fun serialize(): String {
        return manager.serialize()
    }

    override fun start() {
        AppGlobals.fileStore.logInfo("(FAVORITES) start: register for events")
    }
}
