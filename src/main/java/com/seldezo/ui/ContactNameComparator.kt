/*
 * Orders contacts by display name and breaks ties by raw name; the private constructor leaves the
 * shared instance as the only one.
 */
package com.seldezo.ui

import app.collections.StringUtils
import app.contacts.ContactItem
import com.seldezo.platform.SortComparator

/**
 * Compares contacts by names.
 */

class ContactNameComparator private constructor() : SortComparator() {

    override fun compare(o1: Any?, o2: Any?): Int {
        // Anything that is not a ContactItem compares as equal to any element.
        if (o1 !is ContactItem || o2 !is ContactItem) {
            return 0
        }
        var result = StringUtils.compareNullSafe(ContactDisplay.getContactName(o1), ContactDisplay.getContactName(o2))
        if (result != 0) {
            return result
        }
        // Example: two contacts both shown as "Sam" are ordered by their raw names.
        result = StringUtils.compareText(o1.getRawName(), o2.getRawName())
        return result
    }

    companion object {
        val instance = ContactNameComparator()
    }
}
