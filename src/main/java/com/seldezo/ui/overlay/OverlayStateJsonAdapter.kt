/*
 * Converts OverlayState to and from a JSON object whose only key, overlays, holds a list of
 * OverlayPersist. The list is read with a list adapter from the given Moshi. A presence bit tells
 * the cached defaulting constructor whether to use the parsed list or its default.
 */
package com.seldezo.ui.overlay

import com.seldezo.ui.overlay.saved.OverlayState
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class OverlayStateJsonAdapter(moshi: Moshi): JsonAdapter<OverlayState?>() {
	override fun toString(): String = "GeneratedJsonAdapter(OverlayState)"

	@Volatile
	private var constructorRef: Constructor<OverlayState>? = null

	private val options: JsonReader.Options = JsonReader.Options.of("overlays")

	private val nullableMutableListOfOverlayPersistAdapter: JsonAdapter<MutableList<OverlayPersist>?> = moshi.adapter(
		Types.newParameterizedType(MutableList::class.java, OverlayPersist::class.java)
			as java.lang.reflect.Type,
		setOf(), "overlays"
	)

	override fun fromJson(reader: JsonReader): OverlayState? {
		var overlaysArg: MutableList<OverlayPersist>? = null
		// Set bits mark constructor parameters that keep their default values
		var mask0 = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					// A JSON null is accepted here and stored as null. It still clears bit 0, so
					// null replaces the default.
					overlaysArg = nullableMutableListOfOverlayPersistAdapter.fromJson(reader)
					// If the overlays key is absent, bit 0 stays set, the mask stays -1, and
					// overlays takes its default.
					mask0 = mask0 and 0xfffffffe.toInt()
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// The parameters are the list, the mask, and the marker type. Other keys are ignored, so
		// only this one property is built.
		val localConstructor: Constructor<OverlayState> = this.constructorRef
			?: OverlayState::class.java.getDeclaredConstructor(
				MutableList::class.java,
				Int::class.javaPrimitiveType,
				Util.DEFAULT_CONSTRUCTOR_MARKER
			).also { this.constructorRef = it }
		return localConstructor.newInstance(
			overlaysArg,
			mask0,
			null
		)
	}

	override fun toJson(writer: JsonWriter, value: OverlayState?) {
		if (value == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("overlays")
		nullableMutableListOfOverlayPersistAdapter.toJson(writer, value.overlays)
		writer.endObject()
	}
}
