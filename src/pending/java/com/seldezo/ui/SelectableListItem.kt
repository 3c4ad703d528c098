package com.seldezo.ui

import android.view.View

internal abstract class SelectableListItem : ContactDisplay(), ListRow {
    protected var mode = ContextMenuAction.NONE

    abstract fun matches(other: SelectableListItem): Boolean

    override fun setMode(mode: ContextMenuAction, v: View?, showMore: Boolean) {
        // Only stores the mode for subclasses; the view is not touched here.
        this@SelectableListItem.mode = mode
    }

    companion object
}
