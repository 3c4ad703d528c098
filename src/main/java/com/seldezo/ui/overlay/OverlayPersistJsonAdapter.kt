/*
 * Converts OverlayPersist to and from a JSON object with the keys id, lastX, lastY and created.
 * fromJson reads known keys in any order, skips unknown ones, and records in a bitmask which of
 * lastX, lastY and created were present. It then calls the defaulting constructor, which is looked
 * up once and cached, so that absent fields take their declared defaults.
 */
package com.seldezo.ui.overlay

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

@Suppress("unused")
class OverlayPersistJsonAdapter (moshi: Moshi) : JsonAdapter<OverlayPersist?>() {
	override fun toString(): String = "GeneratedJsonAdapter(OverlayPersist)"

	@Volatile
	private var constructorRef: Constructor<OverlayPersist>? = null

	private val options: JsonReader.Options = JsonReader.Options.of("id", "lastX", "lastY", "created")

	private val stringAdapter: JsonAdapter<String> = moshi.adapter(
		String::class.java,
		emptySet(), "id"
	)

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(
		Int::class.javaPrimitiveType!!,
		emptySet(), "lastX"
	)

	private val dateAdapter: JsonAdapter<Date> = moshi.adapter(
		Date::class.java,
		emptySet(), "created"
	)

	override fun fromJson(reader: JsonReader): OverlayPersist? {
		var idArg: String? = null
		var lastXArg: Int = 0
		var lastYArg: Int = 0
		var createdArg: Date? = null
		// Set bits mark constructor parameters that keep their default values
		var mask0 = -1

		reader.beginObject()
		while (reader.hasNext()) {
			// selectName returns the key's index in options, or -1 for any other key.
			when (reader.selectName(options)) {
				// id has no mask bit because it has no default. If it stays null, it fails at
				// construction with missingProperty.
				0 -> idArg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
				1 -> {
					lastXArg = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastX", "lastX", reader)
					// Clearing bit 1 makes the constructor use the parsed lastX. If only lastX and
					// created are read, the mask ends as 0xfffffff5, and lastY keeps its default.
					mask0 = mask0 and 0xfffffffd.toInt()
				}
				2 -> {
					lastYArg = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastY", "lastY", reader)
					mask0 = mask0 and 0xfffffffb.toInt()
				}
				3 -> {
					createdArg = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created", "created", reader)
					mask0 = mask0 and 0xfffffff7.toInt()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// The reflective lookup is cached in a volatile field. Two threads racing here only repeat
		// the lookup.
		val localConstructor: Constructor<OverlayPersist> = this.constructorRef
			?: OverlayPersist::class.java.getDeclaredConstructor(
				String::class.java,
				Int::class.javaPrimitiveType,
				Int::class.javaPrimitiveType,
				Date::class.java,
				Int::class.javaPrimitiveType,
				Util.DEFAULT_CONSTRUCTOR_MARKER
			).also { this.constructorRef = it }
		// The parameters are the fields, then the mask, then null for the marker parameter.
		return localConstructor.newInstance(
			idArg ?: throw Util.missingProperty("id", "id", reader),
			lastXArg,
			lastYArg,
			createdArg,
			mask0,
			null
		)
	}

	override fun toJson(writer: JsonWriter, value: OverlayPersist?) {
		// Nulls are rejected here and are written only through a nullSafe wrapper.
		if (value == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("id")
		stringAdapter.toJson(writer, value.id)

		writer.name("lastX")
		intAdapter.toJson(writer, value.lastX)

		writer.name("lastY")
		intAdapter.toJson(writer, value.lastY)

		writer.name("created")
		dateAdapter.toJson(writer, value.created)

		writer.endObject()
	}
}
