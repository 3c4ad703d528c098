/*
 * Single-method callback receiving a clicked EmojiImageView and an Emoji, both non-null.
 */
package com.vanniktech.emoji.q0;

import androidx.annotation.NonNull;

import com.vanniktech.emoji.EmojiImageView;

public interface OnEmojiClickListener {
    public void onEmojiClick(final @NonNull EmojiImageView v, final @NonNull com.vanniktech.emoji.emoji.Emoji emoji);
}
