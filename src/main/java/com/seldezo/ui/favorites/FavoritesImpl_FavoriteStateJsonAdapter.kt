/*
 * Converts a FavoriteState to and from a JSON object with the keys timeStamp, channels and others.
 * fromJson reads the keys in any order and clears one mask bit for each key it finds. It then
 * calls the constructor that takes this mask, so any key left out gets the class's default value.
 * toJson always writes all three keys.
 */
package com.seldezo.ui.favorites

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FavoritesImpl_FavoriteStateJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FavoritesImpl.FavoriteState>() {
    /**
     * selectName returns these indexes for the when branches: 0 timeStamp, 1 channels, 2 others,
     * and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("timeStamp", "channels", "others")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timeStamp")

    /**
     * One adapter serves both list keys.
     */
    private val listOfSeldezoFavoriteAdapter: JsonAdapter<List<FavoritesImpl.SeldezoFavorite>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java, FavoritesImpl.SeldezoFavorite::class.java), emptySet(), "channels")

    /**
     * The constructor is looked up on the first fromJson call and then reused; Volatile makes the
     * stored reference visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<FavoritesImpl.FavoriteState>? = null

    override fun fromJson(reader: JsonReader): FavoritesImpl.FavoriteState {
        // ktlint-disable
        reader.beginObject()
        var timeStamp: Long = 0L
        // Each bit that is still set tells the constructor to use that parameter's default. For
        // example, with only timeStamp and others present the mask ends as -1 and not 1 and not 4,
        // which is -6, so channels gets its default.
        var mask0 = -1
        var channels: List<FavoritesImpl.SeldezoFavorite>? = null
        var others: List<FavoritesImpl.SeldezoFavorite>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here instead of counting as absent, and a repeated key
                    // overwrites the earlier value.
                    timeStamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp", "timeStamp", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    channels = listOfSeldezoFavoriteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels", "channels", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    others = listOfSeldezoFavoriteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("others", "others", reader)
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
        val localConstructor: Constructor<FavoritesImpl.FavoriteState> = this.constructorRef ?: FavoritesImpl.FavoriteState::class.java.getDeclaredConstructor(Long::class.java, java.util.List::class.java, java.util.List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // A missing list is passed as null, but its mask bit is still set, so the default is used
        // in its place; the last argument fills the marker parameter.
        return localConstructor.newInstance(timeStamp, channels, others, mask0, null)
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(FavoritesImpl.FavoriteState)"
    }

    override fun toJson(
        writer: JsonWriter,
        value: FavoritesImpl.FavoriteState?,
    ) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("timeStamp")
        this.longAdapter.toJson(writer, value.timeStamp)
        writer.name("channels")
        this.listOfSeldezoFavoriteAdapter.toJson(writer, value.channels)
        writer.name("others")
        this.listOfSeldezoFavoriteAdapter.toJson(writer, value.others)
        writer.endObject()
    }
}
