/*
 * Handles the server's JSON reply to a favorite change, given the contact name, a channel flag and
 * the reply body. The kind value selects the action: 0 stores a new favorite and 1 removes one.
 */
package com.seldezo.ui.favorites

import app.json.Json
import com.seldezo.client.core.ServiceLocator
import com.seldezo.client.core.analytics.BasicAnalyticsEvent
import com.seldezo.client.core.analytics.ContactEvent
import kotlin.jvm.internal.Lambda

class FavoriteChangeHandler(val kind: Int) : Lambda<Unit>(3), Function3<String, Boolean, String, Unit> {

    companion object {

        @JvmField
        val ADD_HANDLER = FavoriteChangeHandler(0)

        @JvmField
        val REMOVE_HANDLER = FavoriteChangeHandler(1)
    }

    override fun invoke(name: String, isChannel: Boolean, json: String) {
        when (kind) {
            0 -> {

                // A reply that decodes to null ends the call with no state change and no analytics
                // event.
                val result = Json.codec.fromJson(json, FavoritesImpl.FavoriteAddResult::class.java) as FavoritesImpl.FavoriteAddResult?
                if (result == null) {
                    return
                }
                // The entry is stored with the reply's id and ts before the refresh, so the
                // refresh sees it. The analytics type is "channel" when isChannel is true and
                // "contact" otherwise.
                FavoritesManager.instance.storeFavorite(name, result.id, isChannel, result.ts)
                FavoritesManager.instance.refreshFavorites()
                val handler = ServiceLocator.callHandler
                val event = BasicAnalyticsEvent("favorite_added")
                event.putProperty("type", if (!isChannel) "contact" else "channel")
                handler.send(ContactEvent(event, null))
            }
            1 -> {

                val result = Json.codec.fromJson(json, FavoritesImpl.FavoriteRemoveResult::class.java) as FavoritesImpl.FavoriteRemoveResult?
                if (result == null) {
                    return
                }
                FavoritesManager.instance.removeFavoriteEntry(name, isChannel, result.ts)
            }
            else -> throw NullPointerException()
        }
    }
}
