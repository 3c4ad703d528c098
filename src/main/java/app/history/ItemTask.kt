/*
 * Runnable that passes its stored item, which stays null until setItem is called, to handleItem
 * when run.
 */
package app.history

abstract class ItemTask : Runnable {

    private var item: HistoryItem? = null

    fun setItem(item: HistoryItem?) {
        this.item = item
    }

    abstract fun handleItem(item: HistoryItem?)

    override fun run() {
        this.handleItem(this.item)
    }
}
