package com.seldezo.ui.widget

/**
 * Pairs turning a value into display text with judging it empty; isEmpty takes a non-null value.
 */
interface ValueDisplay<T : Any?> {
    fun formatValue(value: T?): CharSequence?
    fun isEmpty(value: T): Boolean
}
