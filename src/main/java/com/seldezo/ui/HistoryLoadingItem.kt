/*
 * Placeholder row for history that is loading. It is never enabled, and any two loading items
 * match. Building or recycling its view calls refresh on the callback when one is given.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seldezo.ui.history.HistoryItemView
import net.beltator.R

internal class HistoryLoadingItem(private val callback: HistoryItemView?) : SelectableListItem() {

	override val viewType: Int
		get() {
			// View type 4 separates it from date headers (0) and download rows (3).
			return 4
		}

	override fun isEnabled(): Boolean {
			return false
		}

	override fun matches(other: SelectableListItem?): Boolean {
		return other is HistoryLoadingItem
	}

	@SuppressLint("InflateParams")
	override fun createView(convertView: View?, parent: ViewGroup?): View? {
		var view = convertView
		val context: Context? = parent?.context ?: view?.context
		if (view == null && context != null) {
			view = LayoutInflater.from(context).inflate(R.layout.history_loading, null)
		}
		// This runs on every bind, not only when the view is first inflated.
		callback?.refresh()
		return view
	}
}
