/*
 * Converts a SeldezoFavorite to and from a JSON object with the keys name, id and channel. name
 * and id are required strings and share one String adapter, while channel is optional. fromJson
 * collects the values in any key order and checks that the required ones are present. It then
 * calls the constructor that takes a mask, so a missing channel gets its default. toJson writes
 * all three keys in a fixed order.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FavoritesImpl_SeldezoFavoriteJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FavoritesImpl.SeldezoFavorite>() {
    /**
     * The indexes 0, 1 and 2 map to name, id and channel in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "id", "channel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "channel")

    @Volatile
    private var constructorRef: Constructor<FavoritesImpl.SeldezoFavorite>? = null

    override fun fromJson(reader: JsonReader): FavoritesImpl.SeldezoFavorite {
        // ktlint-disable
        reader.beginObject()
        var name: String? = null
        var id: String? = null
        var channel: Boolean = false
        // Only bit 2, for channel, is cleared. For example, {"id":"x","name":"y","channel":true}
        // ends with the mask at -1 and not 4, which is -5, so the true that was read is used.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    // A JSON null throws unexpectedNull, and a repeated id keeps the last value.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                2 -> {
                    channel = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel", "channel", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor is looked up once and kept in constructorRef for later calls.
        val localConstructor: Constructor<FavoritesImpl.SeldezoFavorite> = this.constructorRef ?: FavoritesImpl.SeldezoFavorite::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            channel,
            mask0,
            null,
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FavoritesImpl.SeldezoFavorite)"
    }

    override fun toJson(
        writer: JsonWriter,
        value: FavoritesImpl.SeldezoFavorite?,
    ) {
        // Wrapping this adapter with nullSafe makes it write a JSON null instead of reaching this
        // throw.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("channel")
        this.booleanAdapter.toJson(writer, value.channel)
        writer.endObject()
    }
}
