/*
 * Share menu for a channel, where row indexes 0 to maxIndex hold one copy-link row at selfIndex
 * and one row for each entry of options. Binding shows each option's app icon and label, or this
 * app's icon for the copy row. Clicking copies the share text or starts the option's intent.
 * Indexes above selfIndex move down by one to address options, because the copy row has no entry
 * there.
 */
package com.seldezo.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import com.seldezo.platform.ServiceLocator
import com.seldezo.platform.Strings
import net.beltator.R

internal class ShareOptionsItem(private val activity: ProfileActivity, modal: Boolean, compact: Boolean, private val maxIndex: Int, private val selfIndex: Int, private val url: String?, private val options: List<Pair<ActivityInfo?, Intent?>>) : MenuDialog(modal, compact) {

	override fun onItemClick(view: View?, index: Int) {
		// Indexes outside 0 to maxIndex are ignored.
		if ((index < 0) || (index > maxIndex)) {
			return
		}
		if (index == selfIndex) {
			// The copied text is built from the channel url and the contact's display name.
			// Without a clipboard service, an unknown-error toast appears instead, and the menu is
			// dismissed in both cases.
			val systemService = activity.getSystemService("clipboard") as ClipboardManager?
			if (systemService != null) {
				systemService.setPrimaryClip(ClipData.newPlainText(null, ContactViews.buildShareChannelBody(url, activity.contact.displayName)))
				activity.showToast(ServiceLocator.getLocalizer().get("toast_channel_share_copied") as CharSequence?)
			} else {
				ServiceLocator.getLogger().logError("(SHARE) Filed to copy text (null clipboard manager)")
				activity.showToast(ServiceLocator.getLocalizer().get("error_unknown") as CharSequence?)
			}
			dismiss()
		} else {
			// Any failure to start the intent, a bad option index included, shows a share error
			// and leaves the menu open.
			try {
				var optionIndex = index
				// This skips past the copy row: with selfIndex 0, index 3 starts options[2], and
				// with selfIndex 2, index 1 starts options[1].
				if (selfIndex < index) {
					optionIndex = index - 1
				}
				activity.startActivity(options[optionIndex].second)
				dismiss()
			} catch (th: Throwable) {
				activity.showToast(ServiceLocator.getLocalizer().get("share_channel_error") as CharSequence?)
				ServiceLocator.getLogger().logError("(SHARE) Failed to share using the custom selector", null)
			}
		}
	}

	override fun onItemBind(view: View?, index: Int) {
		if ((index < 0) || (index > maxIndex)) {
			return
		}
		val imageView = view!!.findViewById<ImageView>(R.id.info_icon)
		val textView = view.findViewById<TextView>(R.id.name_text)
		val packageManager = activity.getPackageManager()
		var label: CharSequence = ""
		var applicationIcon: Drawable? = null
		if (index == selfIndex) {
			// If this app's own package cannot be found, the row shows no icon.
			try {
				imageView.setImageDrawable(packageManager.getApplicationIcon(activity.packageName))
			} catch (e: PackageManager.NameNotFoundException) {
				imageView.setImageDrawable(null)
			}
			textView.text = ServiceLocator.getLocalizer().get("menu_channel_share_copy")
			return
		}
		var optionIndex = index
		if (selfIndex < index) {
			optionIndex = index - 1
		}
		val first = options.get(optionIndex).first
		if (first != null) {
			if (!Strings.isEmpty(first.packageName)) {
				// Lookup failures are swallowed, which leaves the label empty and the icon null.
				try {
					label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(first.packageName, 0))
					applicationIcon = packageManager.getApplicationIcon(first.packageName)
				} catch (th: Throwable) {
				}
			}
			// When the package manager gave no label, the activity class name from
			// ActivityInfo.name is shown instead.
			if (Strings.isEmpty(label)) {
				label = first.name
			}
		}
		textView.text = label
		imageView.setImageDrawable(applicationIcon)
	}

	override fun getItemCount(): Int {
		return maxIndex
	}
}
