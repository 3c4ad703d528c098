package com.seldezo.ui

/**
 * A section header of the contact list (ContactListFragment): a header row, and the value
 * StickyHeaderItemProvider hands the sticky header. StickyHeaderLayout compares headers with
 * equals and shows toString, which is the key.
 */
data class SectionHeader(val key: String?, val pinned: Boolean) {
    override fun toString(): String = key ?: ""
}
