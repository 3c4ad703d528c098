/*
 * Single-method callback that carries no data, only notice of a change.
 */
package app.collections

interface Listener {
    fun onChanged()
}
