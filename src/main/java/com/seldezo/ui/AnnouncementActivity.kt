/*
 * Shows a fixed announcement screen. onCreate hides the action bar, inflates the layout and calls
 * displayContent. displayContent fills a FeatureUpsellAdapter with text from the device-info
 * formatter for a set of keys. It keeps the list's scroll state across the adapter update and, on
 * tablets, limits the list width. It also wires the single visible button to close the screen.
 * onNightModeChanged later lays out the button row by orientation.
 */
package com.seldezo.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import app.resources.ResourceIds
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.ServiceLocator
import net.beltator.R

abstract class AnnouncementActivity : SeldezoActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		showActionBar(false)
		setContentView(R.layout.activity_announcement)
		displayContent()
	}

	/**
	 * Safe to call again: if the list already holds a FeatureUpsellAdapter, that adapter is reused
	 * and refreshed instead of being replaced.
	 */
	open fun displayContent() {
		val newAdapter = findViewById<ListViewEx>(ResourceIds.announcementContentListView).getAdapter() !is FeatureUpsellAdapter
		val adapter: FeatureUpsellAdapter
		if (newAdapter) {
			adapter = FeatureUpsellAdapter()
		}
		else {
			adapter = findViewById<ListViewEx>(ResourceIds.announcementContentListView).getAdapter() as FeatureUpsellAdapter
		}
		val theme: MessageFormatter = ServiceLocator.getDeviceInfo()
		adapter.title = theme.formatName("texting_announcement_title")
		adapter.featureName = theme.formatName("texting_announcement_feature_name")
		adapter.featureImageName = "texting_announcement"
		adapter.subtitle = theme.formatName("texting_announcement_feature_subtitle")
		// The item arrays are parallel, so index 0 of titles, subtitles and image names forms one
		// row; keep all three the same length.
		adapter.itemTitles = arrayOf(
			theme.formatName("texting_announcement_item_title_1"),
			theme.formatName("texting_announcement_item_title_2")
		)
		adapter.itemSubtitles = arrayOf(
			theme.formatName("texting_announcement_item_subtitle_1"),
			theme.formatName("texting_announcement_item_subtitle_2")
		)
		adapter.itemImageNames = arrayOf(
			"texting_announcement_pt1",
			"texting_announcement_pt2"
		)
		// The list state is captured before setAdapter or notifyDataSetChanged, because either
		// call can reset the scroll position, and it is restored right after.
		val state: Parcelable? = findViewById<ListViewEx>(ResourceIds.announcementContentListView).onSaveInstanceState()
		if (newAdapter) {
			findViewById<ListViewEx>(ResourceIds.announcementContentListView).setAdapter(adapter)
		}
		else {
			adapter.notifyDataSetChanged()
		}
		if (state != null) {
			findViewById<ListViewEx>(ResourceIds.announcementContentListView).onRestoreInstanceState(state)
		}
		if (ListUtils.isTablet()) {
			// Using the shorter screen side keeps the list the same width in portrait and
			// landscape; for example, 1200x800 gives 800.
			val minSize = Math.min(MediaUtils.getOrientedWidth(this), MediaUtils.getOrientedHeight(this))
			ListUtils.setLayoutWidth(findViewById<ListViewEx>(ResourceIds.announcementContentListView), minSize)
		}

		ListUtils.setLayoutWidth(findViewById<RoundedFrameLayout>(ResourceIds.actionButtonsRoot), SeldezoActivity.getProfilePictureSizeWithPadding())
		val b1 = findViewById<View>(ResourceIds.button1)
		val b2 = findViewById<View>(ResourceIds.button2)
		// The first button only closes the screen, and the second is hidden, which the separator
		// logic in onNightModeChanged relies on.
		ContactViews.bindMenuItem(b1, null, false, false, null, { finish() })
		ContactViews.setMenuText(b1, ServiceLocator.getDeviceInfo().formatName("texting_announcement_button_1"))
		b2.setVisibility(View.GONE)
	}

	override fun onNightModeChanged() {
		val buttons = findViewById<View>(ResourceIds.actionButtons) as LinearLayout
		// Portrait stacks the buttons vertically, while landscape places them side by side.
		buttons.setOrientation(if (isPortrait()) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)
		val separator = findViewById<View>(ResourceIds.separator)
		// The separator is only shown in landscape when the second button is visible
		separator.setVisibility(if (isPortrait() || findViewById<View>(ResourceIds.button2).getVisibility() != View.VISIBLE) View.GONE else View.VISIBLE)
	}

	/**
	 * Only the home item is handled here; any other item returns false so it falls through as
	 * unhandled.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.getItemId()) {
			android.R.id.home -> {
				finish()
				return true
			}
		}
		return false
	}
}
