package com.seldezo.ui

import android.view.View
import android.view.ViewGroup

abstract class SelectableListItem : ContactDisplay(), ListRow {
    var mode = ContextMenuAction.NONE

    abstract fun matches(other: SelectableListItem?): Boolean

    open fun setMode(mode: ContextMenuAction, v: View?, showMore: Boolean) {
        // Only stores the mode for subclasses; the view is not touched here.
        this@SelectableListItem.mode = mode
    }

    /** The row's view type; the list adapter reads it through ListRow.getCount. */
    open val viewType: Int
        get() = 0

    override fun getCount(): Int = viewType

    /** Builds or reuses the row's view. */
    open fun createView(convertView: View?, parent: ViewGroup?): View? = null

    override fun getView(view: View?, viewGroup: ViewGroup?): View? = createView(view, viewGroup)

    companion object
}
