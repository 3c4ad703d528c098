package com.seldezo.client.core

import com.squareup.moshi.JsonClass

/**
 * The list_add_item command that adds a contact to the user's favorites list on the server:
 * {"command":"list_add_item","id":"favorites","data":{"name":...,"channel":...}}.
 */
class NetworkFavoriteAdd private constructor() {

    /** The favorite: the contact's name, and whether it is a channel. */
    @JsonClass(generateAdapter = true)
    data class SeldezoThing(val name: String, val channel: Boolean = false)

    @JsonClass(generateAdapter = true)
    data class ListCommand(val command: String, val id: String, val data: SeldezoThing)
}
