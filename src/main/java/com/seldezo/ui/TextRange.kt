package com.seldezo.ui

import com.seldezo.platform.SortComparator

/**
 * Holds text with start and end offsets; delegate is one static comparator shared by all
 * instances.
 */
class TextRange(val start: Int, val end: Int, val text: CharSequence) {
    companion object {
        @JvmStatic
        var delegate: SortComparator? = null
    }
}
