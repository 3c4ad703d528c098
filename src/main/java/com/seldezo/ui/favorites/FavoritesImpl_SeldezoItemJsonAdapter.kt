/*
 * Reads and writes one favorites item as a JSON object with id, ts and data, using Moshi. fromJson
 * matches each name against a fixed options table, decodes its value with a per-type delegate
 * adapter, and builds the item only after the object closes. toJson writes the three fields in
 * that fixed order.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FavoritesImpl_SeldezoItemJsonAdapter(moshi: Moshi) : JsonAdapter<FavoritesImpl.SeldezoItem>() {

    /**
     * The order here sets the indices that selectName returns: 0 for id, 1 for ts and 2 for data.
     */
    private val options = JsonReader.Options.of("id", "ts", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "ts")
    private val seldezoDataAdapter: JsonAdapter<FavoritesImpl.SeldezoData> = moshi.adapter(FavoritesImpl.SeldezoData::class.java, emptySet(), "data")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FavoritesImpl.SeldezoItem)"
    }

    override fun fromJson(reader: JsonReader): FavoritesImpl.SeldezoItem {
        reader.beginObject()
        var id: String? = null
        var ts: Long? = null
        var data: FavoritesImpl.SeldezoData? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for any field throws unexpectedNull at once. A repeated
                // name overwrites the earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
                2 -> data = seldezoDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
            }
        }
        reader.endObject()
        // A field absent from the object throws missingProperty; for example, {"id":"a","ts":5}
        // fails on data.
        return FavoritesImpl.SeldezoItem(
            id ?: throw Util.missingProperty("id", "id", reader),
            ts ?: throw Util.missingProperty("ts", "ts", reader),
            data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: FavoritesImpl.SeldezoItem?) {
        val item = value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, item.id)
        writer.name("ts")
        longAdapter.toJson(writer, item.ts)
        writer.name("data")
        seldezoDataAdapter.toJson(writer, item.data)
        writer.endObject()
    }
}
