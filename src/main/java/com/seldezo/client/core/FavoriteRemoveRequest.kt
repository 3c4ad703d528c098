/*
 * Builds the UTF-8 JSON payload that removes one id from the favorites list.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import app.json.Json
import com.seldezo.client.core.NetworkFavoriteRemove.ListRemoveCommand

object FavoriteRemoveRequest {
    fun buildRemoveCommand(id: String): ByteArray {
        // items holds exactly one id per call.
        val command = ListRemoveCommand("list_remove_items", "favorites", listOf(id))
        return StringHelper.toUtf8(Json.codec.toJson(command, ListRemoveCommand::class.java))
    }
}
