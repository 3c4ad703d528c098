package com.seldezo.ui;

/**
 * Filter for checkboxes; returns true when the given checkbox passes.
 */
public interface CheckBoxPredicate {
    /**
     * Checks whether the specified checkbox is accepted or not
     * @param checkBox checkbox to check
     */
    boolean accepts(CheckBoxEx checkBox);
}
