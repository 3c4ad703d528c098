package com.seldezo.ui

import com.vanniktech.emoji.q0.d_2

internal class HistoryEmojiListener(private val panel: HistoryPanel) : d_2 {

	/**
	 * Emoji library callback; refreshes the panel's emoticon icon.
	 */
	override fun a() {
		panel.setEmoticonIcon()
	}
}
