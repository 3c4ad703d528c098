package com.seldezo.ui

import app.contacts.ContactItem
import com.seldezo.platform.SortComparator

/**
 * The order contacts are shown in: by the title the lists show (the display name, else the
 * name), ignoring case, then by name; a plain string compares as a title.
 */
object ContactDisplayProvider : SortComparator() {
    private fun title(item: Any?): String = when (item) {
        is ContactItem -> item.title
        is String -> item
        else -> ""
    }

    override fun compare(lhs: Any?, rhs: Any?): Int {
        val byTitle = String.CASE_INSENSITIVE_ORDER.compare(title(lhs), title(rhs))
        if (byTitle != 0) return byTitle
        val name1 = (lhs as? ContactItem)?.name ?: ""
        val name2 = (rhs as? ContactItem)?.name ?: ""
        return String.CASE_INSENSITIVE_ORDER.compare(name1, name2)
    }
}
