/*
 * Converts NetworkFavoriteRemove.ListRemoveCommand to and from a JSON object with the keys
 * "command", "id" and "items" through Moshi. fromJson accepts the keys in any order, skips unknown
 * ones and requires all three to be present. toJson always writes them in that fixed order.
 * stringAdapter serves both command and id, and listOfStringAdapter handles items.
 */
package com.seldezo.client.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class NetworkFavoriteRemove_ListRemoveCommandJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkFavoriteRemove.ListRemoveCommand>() {
    /**
     * The indices 0, 1 and 2 here must match the branches in fromJson, so reordering this list
     * means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("command", "id", "items")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "command")
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "items")
    override fun fromJson(reader: JsonReader): NetworkFavoriteRemove.ListRemoveCommand {
        var command: String? = null
        var id: String? = null
        var items: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matched key's index in options, or -1 for an unrecognized key.
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once with unexpectedNull, while an absent key is
                // caught after the loop; if a key repeats, its last value wins.
                0 -> command = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("command", "command", reader)
                1 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> items = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("items", "items", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null, so missingProperty reports the first absent
        // one, checked in the order command, id, items.
        return NetworkFavoriteRemove.ListRemoveCommand(
                command = command ?: throw Util.missingProperty("command", "command", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                items = items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NetworkFavoriteRemove.ListRemoveCommand?) {
        // Null is rejected rather than written; callers that need null output must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("command")
        stringAdapter.toJson(writer, value.command)

        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("items")
        listOfStringAdapter.toJson(writer, value.items)

        writer.endObject()
    }

    /**
     * The 61 is only the builder's starting capacity and does not limit the length of the result.
     */
    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("NetworkFavoriteRemove.ListRemoveCommand").append(')')
    }
}
