/*
 * Converts NetworkFavoriteAdd.SeldezoThing to and from JSON with the keys name and channel.
 * Because channel may be absent, and SeldezoThing then needs its declared default, reading records
 * which optional fields were seen in a bitmask. It then builds the instance through the Kotlin
 * synthetic defaults constructor, found by reflection and cached. Name is required and channel is
 * optional.
 */
package com.seldezo.client.core

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class NetworkFavoriteAdd_SeldezoThingJsonAdapter(moshi: Moshi) : com.squareup.moshi.JsonAdapter<Any?>() {

    private val options: JsonReader.Options = JsonReader.Options.of("name", "channel")

    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> = moshi.adapter(java.lang.Boolean.TYPE, emptySet(), "channel")

    @Volatile
    private var constructorRef: Constructor<NetworkFavoriteAdd.SeldezoThing>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(NetworkFavoriteAdd.SeldezoThing)"
    }

    override fun fromJson(reader: JsonReader): Any? {
        // False is only a placeholder when channel is absent; the mask bit that is still set then
        // makes the constructor use its default.
        var channel: Boolean = false
        reader.beginObject()
        // Starts with every bit set; 4294967293L.toInt() is -3, so reading channel clears only the
        // bit of value 2, turning -1 into -3.
        var bitmask: Int = -1
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                1 -> {
                    channel = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel", "channel", reader)
                    // channel was present, so the constructor must not apply its default
                    bitmask = bitmask and 4294967293L.toInt()
                }
            }
        }
        reader.endObject()
        val constructorRef: Constructor<NetworkFavoriteAdd.SeldezoThing> = this.constructorRef ?: NetworkFavoriteAdd.SeldezoThing::class.java.getDeclaredConstructor(String::class.java, java.lang.Boolean.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        val instance: NetworkFavoriteAdd.SeldezoThing
        // A missing name fails with missingProperty; the trailing null fills the
        // DefaultConstructorMarker parameter.
        if (name == null) throw Util.missingProperty("name", "name", reader) else instance = constructorRef.newInstance(name, channel, bitmask, null)
        return instance
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        val value = value as NetworkFavoriteAdd.SeldezoThing?
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("channel")
        // channel is always written, even when it equals its default.
        this.booleanAdapter.toJson(writer, value.channel)
        writer.endObject()
    }
}
