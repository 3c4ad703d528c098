package com.seldezo.ui.notifications

import android.content.Context

/**
 * The items shown for one contact (user or channel) of one account. NotificationController keeps
 * one per contact and adds, removes and clears its items; subclasses show them.
 */
abstract class ContactNotificationBase(
    protected val context: Context,
    val contactName: String,
    val isChannel: Boolean,
    val accountId: String,
    protected val displayNames: NotificationTargetFactory
) : NotificationPresenter {
    private val itemList = ArrayList<NotificationItem?>()

    /**
     * A copy, oldest item first.
     */
    override val items: List<NotificationItem?>
        get() = synchronized(itemList) { ArrayList(itemList) }

    val itemCount: Int
        get() = synchronized(itemList) { itemList.size }

    /**
     * An item equal to one already shown replaces it and moves to the end.
     */
    fun addItem(item: NotificationItem) {
        synchronized(itemList) {
            itemList.remove(item)
            itemList.add(item)
        }
        onItemsChanged(item)
    }

    fun removeItemsById(id: String) {
        val removed = synchronized(itemList) { itemList.removeAll { it?.id == id } }
        if (removed) {
            onItemsChanged(null)
        }
    }

    /**
     * Drops the items the notification mode hides; call alerts (type 2) skip every mode check and
     * stay.
     */
    fun removeStaleItems() {
        val removed = synchronized(itemList) { itemList.removeAll { it == null || it.type != 2 } }
        if (removed) {
            onItemsChanged(null)
        }
    }

    /**
     * Drops every item and takes the notification off the screen.
     */
    open fun clear() {
        synchronized(itemList) { itemList.clear() }
        onItemsChanged(null)
    }

    /**
     * Called after items changed; added is the new item, or null when items were removed.
     */
    protected abstract fun onItemsChanged(added: NotificationItem?)
}
