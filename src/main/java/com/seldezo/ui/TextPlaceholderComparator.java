package com.seldezo.ui;

import com.seldezo.platform.SortComparator;

/**
 * Orders TextPlaceholders by their start in the template text.
 */
class TextPlaceholderComparator extends SortComparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return Integer.compare(((TextPlaceholder) lhs).getStart(), ((TextPlaceholder) rhs).getStart());
    }
}
