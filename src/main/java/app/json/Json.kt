/*
 * Provides one shared JsonCodec instance, which is backed by Moshi.
 */
package app.json

object Json {

    @JvmStatic
    val codec : JsonCodec = MoshiJsonCodec()
}
