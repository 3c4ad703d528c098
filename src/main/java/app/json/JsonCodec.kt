/*
 * Converts objects to and from JSON text for a given class.
 */
package app.json

interface JsonCodec {

    fun toJson(`object`: Any?, clazz: Class<*>): String?

    fun fromJson(json : String, clazz: Class<*>): Any?
}
