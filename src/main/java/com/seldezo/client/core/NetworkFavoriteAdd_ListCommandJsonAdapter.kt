/*
 * Converts NetworkFavoriteAdd.ListCommand to and from JSON objects with the keys command, id and
 * data. Reading walks the object once, matching each name against a fixed option list and skipping
 * unknown keys, then checks that all three fields arrived before building the command. Writing
 * emits the same three keys in a fixed order and hands nested data to the SeldezoThing adapter.
 */
package com.seldezo.client.core

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NetworkFavoriteAdd_ListCommandJsonAdapter(moshi: Moshi) : com.squareup.moshi.JsonAdapter<Any?>() {

    /**
     * The option order defines selectName's result: 0 is command, 1 is id and 2 is data, matching
     * the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("command", "id", "data")

    /**
     * Shared by command and id, since both are plain strings.
     */
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "command")

    private val seldezoThingAdapter: com.squareup.moshi.JsonAdapter<NetworkFavoriteAdd.SeldezoThing> = moshi.adapter(NetworkFavoriteAdd.SeldezoThing::class.java, emptySet(), "data")

    override fun toString(): String {
        return "GeneratedJsonAdapter(NetworkFavoriteAdd.ListCommand)"
    }

    override fun fromJson(reader: JsonReader): Any? {
        reader.beginObject()
        var command: String? = null
        var id: String? = null
        var data: NetworkFavoriteAdd.SeldezoThing? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName returned -1 for an unrecognised key; both the name and its value
                    // are skipped, so extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    command = this.stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once with unexpectedNull, which is
                    // distinct from an absent key; absent keys are caught after the loop.
                    if (command == null) {
                        throw Util.unexpectedNull("command", "command", reader)
                    }
                }
                1 -> {
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    data = this.seldezoThingAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data", "data", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A key seen twice keeps its last value, while a key never seen is still null here and
        // fails with missingProperty.
        if (command == null) {
            throw Util.missingProperty("command", "command", reader)
        }
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        if (data == null) {
            throw Util.missingProperty("data", "data", reader)
        }
        return NetworkFavoriteAdd.ListCommand(command, id, data)
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        val value = value as NetworkFavoriteAdd.ListCommand?
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("command")
        this.stringAdapter.toJson(writer, value.command)
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("data")
        this.seldezoThingAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
