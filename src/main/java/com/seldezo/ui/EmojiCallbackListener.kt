package com.seldezo.ui

import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener

/**
 * Forwards the emoji library callback to [EmojiPicker].
 */

internal class EmojiCallbackListener(private val emojiPicker: EmojiPicker): OnEmojiPopupShownListener {

    /**
     * Has no arguments; it only signals the picker.
     */
    override fun onEmojiPopupShown() {
        emojiPicker.handleEmojiCallback()
    }
}
