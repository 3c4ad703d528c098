/*
 * Exception for JSON mapping errors; only code in this module can construct it.
 */
package app.json

class JsonException : Exception {

    internal constructor(message: String?, cause: Throwable?) :  super(message, cause)
}
