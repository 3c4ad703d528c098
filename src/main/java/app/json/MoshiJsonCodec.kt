/*
 * Implements JsonCodec with one Moshi instance, built at construction. It writes Dates as RFC 3339
 * strings and handles other Kotlin classes by reflection. Both directions look up an adapter for
 * the requested class on every call and rethrow Moshi's data errors as JsonException.
 */
package app.json

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.squareup.moshi.JsonDataException
import java.util.Date

class MoshiJsonCodec : JsonCodec
{
    private val moshi: Moshi

    init {
        // Adapters added earlier take precedence, so the explicit Date adapter wins over the
        // reflective factory; nullSafe lets null dates pass as JSON null.
        moshi = Moshi.Builder()
                    .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                    .add(KotlinJsonAdapterFactory())
                    .build()
    }

    override fun toJson(`object`: Any?, clazz: Class<*>): String? {
        try {
            // A null object yields a Kotlin null, not the JSON text "null".
            if (`object` == null) {
                return null
            }

            val jsonAdapter = moshi.adapter<Any>(clazz)
            return jsonAdapter.toJson(`object`)
        }
        catch (ex: JsonDataException) {
            // Only JsonDataException is wrapped; other Moshi failures, such as malformed JSON,
            // propagate unchanged.
            throw JsonException(ex.message, ex)
        }
    }

    override fun fromJson(json: String, clazz: Class<*>): Any? {
        try {
            val jsonAdapter = moshi.adapter<Any>(clazz)
            return jsonAdapter.fromJson(json)
        }
        catch (ex: JsonDataException) {
            throw JsonException(ex.message, ex)
        }
    }
}
