package com.seldezo.ui

import com.seldezo.platform.SortComparator
import lib.core.util.StringCompare
import app.contacts.Contact
import app.contacts.ContactItem
import app.sortkeys.SortableItem

object ContactComparator : SortComparator() {

    /**
     * Orders contacts by sort key (a ContactItem's sort order, 0 for other contacts), then by name. Pairs that are not both Contacts compare equal.
     */
    override fun compare(arg0: Any?, arg1: Any?): Int {
        if (arg0 is Contact && arg1 is Contact) {
            var result = StringCompare.compareInts((arg0 as? ContactItem)?.getSortOrder() ?: 0, (arg1 as? ContactItem)?.getSortOrder() ?: 0)
            if (result != 0) {
                return result
            }
            result = StringCompare.compareStrings(arg0.getName(), arg1.getName())
            return result
        }

        return 0
    }
}
