package com.seldezo.ui

import android.widget.SectionIndexer

/**
 * List adapter that supports sections.
 */
class SectionIndexerAdapter : ContactListAdapter, SectionIndexer {
    private val comparator = PriorityComparator()
    private var sections: Array<NamedCode>

    /**
     * Creates an adapter.
     */
    constructor(sections: Array<NamedCode>) : super() {
        this.sections = sections
    }

    /**
     * Changes sections.
     *
     * @param sections The new array of sections.
     */
    fun setSections(sections: Array<NamedCode>) {
        this.sections = sections
    }

    /**
     * Returns the first list position of a specified section.
     */
    override fun getPositionForSection(section: Int): Int {
        // An out-of-range section maps to position 0 instead of throwing.
        if (section < 0 || section >= sections.size) return 0
        return sections[section].code
    }

    /**
     * Returns the section of a specified list position.
     */
    override fun getSectionForPosition(position: Int): Int {
        val count = sections.size
        if (count == 0) return 0
        // Positions at or before the first section's code map to section 0, and positions past the
        // last code map to the last section.
        if (position <= sections.get(0).code) return 0
        if (position > sections.last().code) return sections.lastIndex

        var ix = -1
        for (i in sections.indices) {
            val result = comparator.compare(sections[i], position)
            if (result >= 0) {
                ix = i
                break
            }
        }
        if (ix < 1) return 0
        if (ix > sections.size) return sections.size - 1
        // A section whose code equals the position starts exactly there; otherwise the position
        // belongs to the section before it.
        return if (sections.get(ix).code == position) ix else ix - 1
    }

    /**
     * Returns an array of all sections.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getSections(): Array<Any> = sections as Array<Any>
}
