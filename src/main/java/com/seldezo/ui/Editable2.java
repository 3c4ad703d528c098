package com.seldezo.ui;

/**
 * This is a value that can be read and replaced as a string.
 */
public interface Editable2 {
    int getSize();

    String getValue3();

    /** Sets string value. */
    void setValue(String value);
}
