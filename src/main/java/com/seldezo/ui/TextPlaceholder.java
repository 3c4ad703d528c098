package com.seldezo.ui;

import com.seldezo.platform.SortComparator;

/**
 * A run of a history text template (start, length) that is replaced by text when the text is
 * built (ContactDisplay.formatHistoryText).
 */
class TextPlaceholder {
    private static SortComparator comparator;

    private final int start;
    private final int length;
    private final String text;

    TextPlaceholder(int start, int length, String text) {
        this.start = start;
        this.length = length;
        this.text = text;
    }

    int getStart() {
        return start;
    }

    int getLength() {
        return length;
    }

    String getText() {
        return text;
    }

    static SortComparator getComparator() {
        return comparator;
    }

    static void setComparator(SortComparator value) {
        comparator = value;
    }
}
