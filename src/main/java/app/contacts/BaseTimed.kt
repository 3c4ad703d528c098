/*
 * Base type whose timeMillis stays zero unless a subclass overrides it.
 */
package app.contacts

open class BaseTimed {

    open val timeMillis: Long
        get() = 0L

}
