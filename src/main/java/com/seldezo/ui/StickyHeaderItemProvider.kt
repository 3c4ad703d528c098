package com.seldezo.ui

class StickyHeaderItemProvider(contactListFragment: ContactListFragment) : StickyHeaderLayout.HeaderProvider {

    private val owner = contactListFragment

    /**
     * Null when the list view, adapter or item is missing, the item is neither a header nor a
     * contact, or no header row is above the contact.
     */
    override fun getHeaderForPosition(position: Int): Any? =
        ListViewHelper.getAdapter(ContactListFragment.getListView(owner))?.let { adapter ->
            adapter.getItem(position)?.let {
                if (it is SectionHeader) {
                    SectionHeader(it.key, false)
                } else if (it is ContactEntry) {
                    // A contact row yields the header of its section: the nearest header row above it.
                    (position - 1 downTo 0).asSequence().map { adapter.getItem(it) }
                        .filterIsInstance<SectionHeader>().firstOrNull()?.let { SectionHeader(it.key, false) }
                } else {
                    null
                }
            }
        }
}
