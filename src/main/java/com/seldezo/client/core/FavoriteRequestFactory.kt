/*
 * Builds the UTF-8 JSON bytes of a list_add_item command that adds a named item, flagged as a
 * channel or not, to the favorites list.
 */
package com.seldezo.client.core

import app.collections.StringHelper
import app.json.Json

class FavoriteRequestFactory private constructor()
{
	fun toAddFavoriteBytes(name: String, channel: Boolean): ByteArray
	{
		val thing = NetworkFavoriteAdd.SeldezoThing(name, channel)
		val command = NetworkFavoriteAdd.ListCommand("list_add_item", "favorites", thing)
		val s = Json.codec.toJson(command, NetworkFavoriteAdd.ListCommand::class.java)
		return StringHelper.toUtf8(s)
	}
}
