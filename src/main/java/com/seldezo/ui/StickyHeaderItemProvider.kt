package com.seldezo.ui

import app.util.LogTags

class StickyHeaderItemProvider(contactListFragment: ContactListFragment) : StickyHeaderLayout.HeaderProvider {

    private val owner = contactListFragment

    /**
     * Null when the list view, adapter or item is missing, or the item is neither a header nor a
     * contact.
     */
    override fun getHeaderForPosition(position: Int): Any? =
        ListViewHelper.getAdapter(ContactListFragment.getListView(owner))
            ?.getItem(position)?.let {
                if (it is SectionHeader) {
                    SectionHeader(it.key, false)
                } else if (it is ContactEntry) {
                    // A contact row yields a header keyed by its hashed contact id.
                    SectionHeader(LogTags.hashId(it.contact.id), false)
                } else {
                    null
                }
            }
}
