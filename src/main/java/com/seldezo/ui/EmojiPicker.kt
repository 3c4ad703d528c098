package com.seldezo.ui

import android.view.View

/**
 * A screen with an emoji popup over a list, as its helpers see it: EmojiCallbackListener (the
 * popup came up) and ItemClickListener (a list row was clicked, by its id).
 */
interface EmojiPicker {
    /** The emoji popup was shown. */
    fun handleEmojiCallback()

    /** The list row with the id was clicked. */
    fun onItemClicked(id: Int, view: View)
}
