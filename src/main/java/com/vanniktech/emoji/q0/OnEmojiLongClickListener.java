/*
 * Single-method callback receiving a long-clicked EmojiImageView and an Emoji, both non-null.
 */
package com.vanniktech.emoji.q0;

import androidx.annotation.NonNull;

import com.vanniktech.emoji.EmojiImageView;

public interface OnEmojiLongClickListener {
    public void onEmojiLongClick(final @NonNull EmojiImageView emojiImageView, final @NonNull com.vanniktech.emoji.emoji.Emoji emoji);
}
