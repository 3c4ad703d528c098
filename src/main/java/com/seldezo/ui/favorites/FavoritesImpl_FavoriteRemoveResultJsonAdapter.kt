/*
 * Converts FavoritesImpl.FavoriteRemoveResult to and from a JSON object holding a single numeric
 * "ts", read and written through a Long adapter from Moshi. Other keys are ignored on input, and
 * only "ts" is written.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FavoritesImpl_FavoriteRemoveResultJsonAdapter(moshi: Moshi) : JsonAdapter<FavoritesImpl.FavoriteRemoveResult>() {

	private val options = JsonReader.Options.of("ts")

	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "ts")

	override fun fromJson(reader: JsonReader): FavoritesImpl.FavoriteRemoveResult {
		var ts: Long? = null
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// A JSON null throws at once rather than leaving ts unset, so {"ts": null}
					// reports an unexpected null, while {} reports a missing property after the
					// loop.
					val value = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ts", "ts", reader)
					ts = value
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		return FavoritesImpl.FavoriteRemoveResult(
			ts = ts ?: throw Util.missingProperty("ts", "ts", reader)
		)
	}

	override fun toJson(writer: JsonWriter, value: FavoritesImpl.FavoriteRemoveResult?) {
		if (value == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("ts")
		longAdapter.toJson(writer, value.ts)
		writer.endObject()
	}

	override fun toString(): String = buildString(56) { append("GeneratedJsonAdapter(").append("FavoritesImpl.FavoriteRemoveResult").append(')') }
}
