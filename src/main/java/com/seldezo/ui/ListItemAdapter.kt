package com.seldezo.ui

import android.view.View
import android.view.ViewGroup

/**
 * Builds and binds the view of a list element that is not a row of its own (the date separator
 * of the history list).
 */
interface ListItemAdapter {
    /** Reuses convertView or inflates a new view; null without a view and a context. */
    fun createView(convertView: View?, parent: ViewGroup?): View?

    /** Shows item in view. */
    fun bindView(view: View?, item: Any?)
}
