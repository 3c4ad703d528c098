/*
 * Renders a disabled list row with a message and an optional link taken from HistoryDetails.
 * getView reuses or inflates the row layout and fills the description from viewModel.message. It
 * resolves viewModel.linkAction through HistoryPanel and hides the link view when no action comes
 * back. The link text is linkified only when both an action and link text exist.
 */
package com.seldezo.ui.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seldezo.ui.ContactViews
import com.seldezo.ui.HistoryPanel
import com.seldezo.ui.SelectableListItem
import net.beltator.R

internal class HistoryTruncationItem(private val viewModel: HistoryDetails,
    private val historyScreen: HistoryPanel) : SelectableListItem() {
    /**
     * Any two truncation rows count as matching, whatever their view models hold.
     */
    override fun matches(other: SelectableListItem?): Boolean {
        return other is HistoryTruncationItem
    }

    @SuppressLint("InflateParams")
    override fun getView(view: View?, parent: ViewGroup?): View? {
        var v = view
        val context = parent?.context ?: v?.context
        if (v == null && context != null) {
            // Inflating with a null root ignores the layout root's XML layout params, so the
            // matching lint warning is suppressed.
            v = LayoutInflater.from(context)?.inflate(R.layout.history_truncation, null)
        }

        val action = historyScreen.getViewAction(viewModel.linkAction)
        descriptionView = v?.findViewById(R.id.description)
        descriptionView?.apply { text = viewModel.message }
        val linkView = v?.findViewById<TextView>(R.id.link)

        linkView?.apply {
            // Visibility is written only when it has to change, either to GONE with no action or
            // to VISIBLE with one.
            val needHide = (action == null)
            when {
                visibility != View.GONE && needHide -> visibility = View.GONE
                visibility != View.VISIBLE && !needHide -> visibility = View.VISIBLE
            }
        }

        linkView?.text = viewModel.linkText

        if (action != null && viewModel.linkText != null) {
            ContactViews.linkifyView(linkView, viewModel.linkText, null, action, false)
        }

        return v
    }

    override fun getCount(): Int {
        return 5
    }

    override fun isEnabled(): Boolean {
        return false
    }

    private var descriptionView: TextView? = null
}
