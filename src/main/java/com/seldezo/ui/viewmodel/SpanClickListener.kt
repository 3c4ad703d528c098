/*
 * Hands a span action to a callback with the bound text view and text.
 */
package com.seldezo.ui.viewmodel

import android.view.View
import android.widget.TextView
import com.seldezo.ui.ViewActionListener

/**
 * Single span click listener.
 */
internal class SpanClickListener(
    private var callback: ((TextView, String)->Unit),
    private var view: TextView,
    private var text: String
) : ViewActionListener {
    override fun onAction(text: String, view: View) {
        // The action's own text and view arguments are ignored in favour of those given at
        // construction.
        callback?.invoke(this.view, this.text)
    }
}
