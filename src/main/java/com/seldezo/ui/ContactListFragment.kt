package com.seldezo.ui

import android.widget.ListView

/**
 * A contact list with a sticky section header and an emoji popup, as its helpers see it:
 * ListRefreshRunnable (keeps the header current while the list scrolls), StickyHeaderItemProvider
 * (the header of a row) and EmojiPopupDismissListener. The helpers reach it through the static
 * forms below.
 */
interface ContactListFragment {
    fun getListView(): ListView?

    /** True while the list is scrolling. */
    fun isScrolling(): Boolean

    /** Shows the header of the section at the top of the list. */
    fun updateStickyHeader()

    /** The emoji popup went away. */
    fun onPopupDismiss()

    companion object {
        @JvmStatic
        fun getListView(fragment: ContactListFragment): ListView? = fragment.getListView()

        @JvmStatic
        fun isScrolling(fragment: ContactListFragment): Boolean = fragment.isScrolling()

        @JvmStatic
        fun updateStickyHeader(fragment: ContactListFragment) = fragment.updateStickyHeader()

        @JvmStatic
        fun onPopupDismiss(fragment: ContactListFragment) = fragment.onPopupDismiss()
    }
}
