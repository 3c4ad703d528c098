/*
 * Converts a SeldezoData to and from a JSON object with the keys name and channel. name is
 * required, so fromJson throws if it is missing or null. A missing channel leaves its mask bit
 * set, and the constructor then uses that parameter's default. toJson always writes both keys.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FavoritesImpl_SeldezoDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FavoritesImpl.SeldezoData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name", "channel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "channel")

    @Volatile
    private var constructorRef: Constructor<FavoritesImpl.SeldezoData>? = null

    override fun fromJson(reader: JsonReader): FavoritesImpl.SeldezoData {
        // ktlint-disable
        reader.beginObject()
        var name: String? = null
        var channel: Boolean = false
        // Only bit 1, for channel, is ever cleared. For example, {"name":"a"} ends with the mask
        // at -1.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated name keeps the last value read.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    // A JSON null for channel throws instead of falling back to the default.
                    channel = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel", "channel", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types must match the constructor that takes the mask and the marker, or
        // getDeclaredConstructor throws.
        val localConstructor: Constructor<FavoritesImpl.SeldezoData> = this.constructorRef ?: FavoritesImpl.SeldezoData::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader),
            channel,
            mask0,
            null,
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FavoritesImpl.SeldezoData)"
    }

    override fun toJson(
        writer: JsonWriter,
        value: FavoritesImpl.SeldezoData?,
    ) {
        // Wrapping this adapter with nullSafe makes it write a JSON null instead of reaching this
        // throw.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("channel")
        this.booleanAdapter.toJson(writer, value.channel)
        writer.endObject()
    }
}
