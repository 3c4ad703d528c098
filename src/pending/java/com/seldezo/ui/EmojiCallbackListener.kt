package com.seldezo.ui

import com.vanniktech.emoji.g0.e

/**
 * Forwards the emoji library callback to [EmojiPicker].
 */

internal class EmojiCallbackListener(private val emojiPicker: EmojiPicker): e {

    /**
     * Has no arguments; it only signals the picker.
     */
    override fun a() {
        emojiPicker.handleEmojiCallback()
    }
}
