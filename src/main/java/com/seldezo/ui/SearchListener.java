/*
 * Contract for a search source: its size, a hint text and setting its value.
 */
package com.seldezo.ui;

public interface SearchListener {
    int getSize();

    String getSearchHint();

    /** Sets string value. */
    void setValue(String value);
}
