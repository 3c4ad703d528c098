/*
 * Supplies a display label for an item and tests whether the item matches.
 */
package com.seldezo.ui.widget

interface ItemLabelMatcher {

    fun getLabel(item: Any?): CharSequence

    fun matches(item: Any?): Boolean
}
