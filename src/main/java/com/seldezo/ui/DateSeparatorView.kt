/*
 * Builds and fills the date header rows of the history list. createView inflates the section
 * layout only when no view is recycled, and bind writes the item's formatted date, adds a
 * localized today or yesterday prefix when it applies, and hides the text when there is no date.
 */
package com.seldezo.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.TimeUtils
import net.beltator.R

class DateSeparatorView(private val elevation: Float = 0f) : ListItemAdapter {

	override fun bindView(view: View?, item: Any?) {
		bind(view, item as HistoryListItemGroup?)
	}

	override fun createView(convertView: View?, parent: ViewGroup?): View? {
		var convertView: View? = convertView
		// The context comes from the parent, or else from the recycled view, and with neither the
		// method returns null.
		val ctx = (parent?.context ?: convertView?.context)
		if (convertView == null && ctx != null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.section_round, null)
			convertView?.findViewById<TextView>(R.id.separator_text)?.elevation = elevation
		}
		return convertView
	}

	fun bind(view: View?, item: HistoryListItemGroup?) {
		val timestamp = item?.timestamp
		var s: String? = null
		if (timestamp != null) {
			s = TimeUtils.formatDate(timestamp)
			// 86400000 ms in a day
			if (TimeUtils.getServerTime() / 86400000L == (timestamp / 86400000L) + 1L) {
				s = "${ServiceLocator.getLocalizer().get("yesterday")}, $s"
			} else if (TimeUtils.getServerTime() / 86400000L == timestamp / 86400000L) {
				s = "${ServiceLocator.getLocalizer().get("today")}, $s"
			}
		}
		val tv = view?.findViewById<TextView>(R.id.separator_text)
		tv?.text = s
		if (item != null) {
			// Reapplies the item's current mode to this view without invalidating it.
			item.setMode(item.mode, view, false)
		}
		if (s.isNullOrEmpty()) {
			// INVISIBLE, unlike GONE, keeps the row's height when there is no text.
			tv?.visibility = View.INVISIBLE
		} else {
			tv?.visibility = View.VISIBLE
		}
	}
}
