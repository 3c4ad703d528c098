/*
 * Reacts to UI events after the base handling. Event type 6 reapplies favorites to the current
 * session's contact store, and type 142 logs and reloads the manager's stored state.
 */
package com.seldezo.ui.favorites

import app.contacts.ContactList
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.ui.UiEventListener

class FavoriteAccountListener internal constructor() : UiEventListener {

    override fun onEvent(event: Event) {
        super.onEvent(event)

        when (event.type) {
            6 -> {
                val net = AppGlobals.network
                // A missing session or a missing contact store skips the reapply without any log
                // or error.
                if (net != null) {
                    val contacts: ContactList? = net.contactStore
                    if (contacts != null) {
                        FavoritesManager.instance.applyFavoritesFor(contacts)
                    }
                }
            }
            142 -> {
                AppGlobals.fileStore.logInfo("(FAVORITES) ACCOUNT_CHANGED")
                FavoritesManager.instance.loadState()
            }
        }
    }
}
