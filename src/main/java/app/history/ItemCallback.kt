/*
 * Single-method callback that receives one HistoryItem and is registered through
 * HistoryStore.setListener.
 */
package app.history

interface ItemCallback {
    fun onItem(item: HistoryItem)
}
