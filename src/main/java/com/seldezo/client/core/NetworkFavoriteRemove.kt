package com.seldezo.client.core

import com.squareup.moshi.JsonClass

/**
 * The list_remove_items command that removes contacts from the user's favorites list on the
 * server: {"command":"list_remove_items","id":"favorites","items":[...]}.
 */
class NetworkFavoriteRemove private constructor() {

    @JsonClass(generateAdapter = true)
    data class ListRemoveCommand(val command: String, val id: String, val items: List<String>)
}
