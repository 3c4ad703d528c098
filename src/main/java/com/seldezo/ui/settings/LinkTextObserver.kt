/*
 * Shows an observed string as link text, and a click calls onClick with this view and that string.
 * A null or empty value clears the text instead.
 */
package com.seldezo.ui.settings

import android.widget.TextView
import androidx.lifecycle.Observer
import com.seldezo.ui.ContactViews

internal class LinkTextObserver(
    val view: TextView,
    val onClick: (TextView, String) -> Unit): Observer<Any?> {

    override fun onChanged(value: Any?) {
        val text = value as String?
        if (text.isNullOrEmpty()) {
            view.text = null
            return
        }
        val listener = LinkClickListener(this, text)
        ContactViews.setLinkText(view, text, null, listener)
    }
}
