/*
 * Shows each message from the picture picker as a toast on the owning listener's activity.
 */
package com.seldezo.ui

internal class SearchTextHandler(private val owner: ProfileSearchClickListener) : (CharSequence?) -> Unit {

	override fun invoke(text: CharSequence?) {
		owner.activity.showToast(text)
	}
}
