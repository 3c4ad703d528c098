/*
 * Describes an item with display text, an enabled flag, change listeners and a reset.
 */
package app.collections

interface Listenable {
    val key: String?
    val title: String
    val subtitle: String?
    val detail: String?

    val isEnabled: Boolean

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    fun reset()
}
