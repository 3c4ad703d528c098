package shared.common.util

/**
 * Receives the items of a collection one at a time (the application hands each of its event
 * listeners to one).
 */
fun interface ItemConsumer<T> {
    fun accept(item: T)
}
