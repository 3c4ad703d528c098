/*
 * Restores the history panel's emoticon icon each time the emoji popup is dismissed.
 */
package com.seldezo.ui

import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener

internal class HistoryEmojiListener(private val panel: HistoryPanel) : OnEmojiPopupDismissListener {

	override fun onEmojiPopupDismiss() {
		panel.setEmoticonIcon()
	}
}
