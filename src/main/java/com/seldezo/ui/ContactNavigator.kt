package com.seldezo.ui

import app.collections.ItemList
import app.contacts.ContactItem
import com.seldezo.platform.AppServices

/**
 * The contact after or before the selected one in a contact list, going round at the ends (a
 * channel knob or the channel keys of a Bluetooth button). With none selected, the first one.
 */
object ContactNavigator {

    @JvmStatic
    fun next(items: ItemList?): ContactItem? = step(items, 1)

    @JvmStatic
    fun previous(items: ItemList?): ContactItem? = step(items, -1)

    private fun step(items: ItemList?, direction: Int): ContactItem? {
        if (items == null) return null
        val contacts = ArrayList<ContactItem>()
        for (i in 0 until items.size) {
            val item = items.get(i)
            if (item is ContactItem) contacts.add(item)
        }
        if (contacts.isEmpty()) return null
        val selected = AppServices.getClient()?.getSelectedContact()
        val at = if (selected == null) -1 else contacts.indexOfFirst { it === selected || it.sameNameAs(selected.getName()) }
        if (at < 0) return contacts[0]
        return contacts[(at + direction + contacts.size) % contacts.size]
    }
}
