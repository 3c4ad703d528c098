/*
 * Single-method contract for objects that can be asked to refresh.
 */
package app.collections

interface Refreshable {
    fun refresh()
}
