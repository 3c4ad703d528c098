/*
 * Date header entry in the history list, drawn by its own DateSeparatorView and enabled only when
 * focusable is set.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

data class HistoryListItemGroup(val timestamp: Long, private val focusable: Boolean) : SelectableListItem() {
	override val viewType: Int
		get() = 0
	override fun isEnabled(): Boolean =
		focusable
	private val header = DateSeparatorView()

	override fun matches(other: SelectableListItem?): Boolean {
		// Headers match by timestamp alone, so two headers that differ only in focusable still
		// match.
		return (other is HistoryListItemGroup) && (timestamp == other.timestamp)
	}
	
	@SuppressLint("InflateParams")
	override fun createView(convertView: View?, parent: ViewGroup?): View? {
		val v = header.createView(convertView, parent)
		header.bind(v, this)
		return v
	}
}
