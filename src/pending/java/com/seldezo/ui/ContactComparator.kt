package com.seldezo.ui

import com.seldezo.platform.SortComparator
import lib.core.util.StringCompare
import app.contacts.Contact
import app.sortkeys.SortableItem

object ContactComparator : SortComparator() {

    /**
     * Orders contacts by sort key, then by name. Pairs that are not both Contacts compare equal.
     */
    override fun compare(arg0: Any?, arg1: Any?): Int {
        if (arg0 is Contact && arg1 is Contact) {
            var result = StringCompare.compareInts(UiUtils.sortKey(arg0 as SortableItem?), UiUtils.sortKey(arg1 as SortableItem?))
            if (result != 0) {
                return result
            }
            result = StringCompare.compareStrings(arg0.getName(), arg1.getName())
            return result
        }

        return 0
    }
}
