/*
 * Switches the history panel's input icon to the keyboard icon whenever the emoji popup is shown.
 */
package com.seldezo.ui

import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener

internal class EmojiReadyListener(private val historyPanel: HistoryPanel) : OnEmojiPopupShownListener {

    override fun onEmojiPopupShown() {
        HistoryPanel.setKeyboardIcon(historyPanel)
    }
}
