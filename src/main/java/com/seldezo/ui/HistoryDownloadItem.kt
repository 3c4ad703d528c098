/*
 * History row holding one download button that is never selectable as a list item. The label
 * switches to a failure text when failed is set, the button is enabled only while the mode is
 * NONE, and clicks go to a ClickHandler with code 20 that wraps this item.
 */
package com.seldezo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seldezo.platform.ServiceLocator
import com.seldezo.ui.history.HistoryItemView
import net.beltator.R

class HistoryDownloadItem(val callback: HistoryItemView, private val failed: Boolean) : SelectableListItem() {

	override fun isEnabled(): Boolean {
			return false
		}
	/**
	 * View type 3 separates these rows from date headers (0) and loading rows (4).
	 */
	override val viewType: Int
		get() {
			return 3
		}

	override fun matches(other: SelectableListItem?): Boolean {
		// Any two download items match, whatever their failed or callback values.
		return other is HistoryDownloadItem
	}

	override fun setMode(value: ContextMenuAction, view: View?, invalidate: Boolean) {
		super.setMode(value, view, invalidate)

		// Because createView also calls setMode, the button's enabled state follows the mode on
		// every bind.
		view?.findViewById<View>(R.id.history_download)?.let {
			it.isEnabled = value == ContextMenuAction.NONE
		}
	}

	@SuppressLint("InflateParams")
	override fun createView(convertView: View?, parent: ViewGroup?): View? {
		var convertView: View? = convertView
		val ctx: Context? = (parent?.context ?: convertView?.context)
		if ((convertView == null) && (ctx != null)) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.history_download, null)
		}

		val button = convertView?.findViewById<ConstrainedButton>(R.id.history_download)
		// The button width is reset to the profile picture size with padding on every bind,
		// recycled views included.
		ListViewHelper.setLayoutWidth(button, SeldezoActivity.getProfilePictureSizeWithPadding())

		if (button != null) {
			button.text = ServiceLocator.getLocalizer().get(if (failed) "history_download_failed" else "history_download")
		}

		// Binding throws if ImageLoader.helper has not been set.
		val helper = ImageLoader.helper ?: throw NullPointerException()
		DrawableFactory.setCompoundDrawable(
			button,
			"ic_download_message",
			IconStyle.DEFAULT,
			0,
			null
		)

		button?.setOnClickListener(ClickHandler(20, this))
		// Applying the current mode stops a recycled view from keeping another item's enabled
		// state.
		setMode(mode, convertView, false)
		return convertView
	}
}
