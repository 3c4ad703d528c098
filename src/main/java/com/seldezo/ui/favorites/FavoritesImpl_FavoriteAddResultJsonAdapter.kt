/*
 * Converts FavoritesImpl.FavoriteAddResult to and from a JSON object with a numeric "ts" and a
 * string "id", each read and written through an adapter obtained from Moshi. Reading accepts the
 * fields in any order, skips unknown keys, and builds the result only once the object is closed.
 * Writing always emits both keys, "ts" first.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FavoritesImpl_FavoriteAddResultJsonAdapter(moshi: Moshi) : JsonAdapter<FavoritesImpl.FavoriteAddResult>() {

	private val options = JsonReader.Options.of("ts", "id")

	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "ts")
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

	override fun fromJson(reader: JsonReader): FavoritesImpl.FavoriteAddResult {
		var ts: Long? = null
		var id: String? = null
		reader.beginObject()
		while (reader.hasNext()) {
			// selectName returns the matched key's index in options (0 for "ts", 1 for "id") or -1
			// for any other key, whose name and value are then skipped.
			when (reader.selectName(options)) {
				0 -> {
					val value = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
					ts = value
				}
				1 -> {
					val value = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
					id = value
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// A field absent from the input fails here with a missing-property error, while an
		// explicit JSON null has already failed inside the loop.
		return FavoritesImpl.FavoriteAddResult(
			ts = ts ?: throw Util.missingProperty("ts", "ts", reader),
			id = id ?: throw Util.missingProperty("id", "id", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value: FavoritesImpl.FavoriteAddResult?) {
		if (value == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("ts")
		longAdapter.toJson(writer, value.ts)
		writer.name("id")
		stringAdapter.toJson(writer, value.id)
		writer.endObject()
	}

	override fun toString(): String = buildString(53) { append("GeneratedJsonAdapter(").append("FavoritesImpl.FavoriteAddResult").append(')') }
}
