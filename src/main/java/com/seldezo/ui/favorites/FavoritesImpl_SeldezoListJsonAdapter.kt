/*
 * Reads and writes the favorites list object, with id, ts and an items array, through Moshi. It
 * follows the same pattern as the item adapter: names are matched against options, values are
 * decoded by delegate adapters, and the list is built once the object ends. Unlike the item
 * adapter, items may be absent or null and is then passed on as null, while id and ts stay
 * required.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class FavoritesImpl_SeldezoListJsonAdapter(moshi: Moshi) : JsonAdapter<FavoritesImpl.SeldezoList>() {

    /**
     * Indices follow this order: 0 for id, 1 for ts and 2 for items.
     */
    private val options = JsonReader.Options.of("id", "ts", "items")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "ts")
    /**
     * Unlike the other adapters, this one may yield null, because items is optional in SeldezoList.
     */
    private val nullableListOfSeldezoItemAdapter: JsonAdapter<List<FavoritesImpl.SeldezoItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, FavoritesImpl.SeldezoItem::class.java), emptySet(), "items")

    override fun toString(): String {
        return "GeneratedJsonAdapter(FavoritesImpl.SeldezoList)"
    }

    override fun fromJson(reader: JsonReader): FavoritesImpl.SeldezoList {
        reader.beginObject()
        var items: List<FavoritesImpl.SeldezoItem>? = null
        var id: String? = null
        var ts: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> ts = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
                // There is no null check here, so both {"items":null} and a missing items key give
                // null.
                2 -> items = nullableListOfSeldezoItemAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Only id and ts throw missingProperty when absent; for example, {"id":"a","ts":1} yields
        // a list with null items.
        return FavoritesImpl.SeldezoList(
            id ?: throw Util.missingProperty("id", "id", reader),
            ts ?: throw Util.missingProperty("ts", "ts", reader),
            items
        )
    }

    override fun toJson(writer: JsonWriter, value: FavoritesImpl.SeldezoList?) {
        val list = value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, list.id)
        writer.name("ts")
        longAdapter.toJson(writer, list.ts)
        writer.name("items")
        // A null items value is handed to the nullable delegate rather than rejected.
        nullableListOfSeldezoItemAdapter.toJson(writer, list.items)
        writer.endObject()
    }
}
