package com.seldezo.ui.viewmodel

import android.view.View
import android.widget.TextView
import com.seldezo.ui.Clickify

/**
 * Single span click listener.
 */
internal class SpanClickListener(
    private var callback: ((TextView, String)->Unit),
    private var view: TextView,
    private var text: String
) : Clickify.Span.ClickSpanListener {
    override fun onSpanClick(text: String, view: View) {
        // Reports the view and text given at construction, not the arguments passed by the span.
        callback?.invoke(this.view, this.text)
    }
}
