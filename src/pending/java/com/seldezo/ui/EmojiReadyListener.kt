package com.seldezo.ui

import com.vanniktech.emoji.q0.e_2

/**
 * Forwards the callback to HistoryPanel so it sets its keyboard icon.
 */
internal class EmojiReadyListener(private val historyPanel: HistoryPanel) : e_2 {

    override fun a() {
        HistoryPanel.setKeyboardIcon(historyPanel)
    }
}
