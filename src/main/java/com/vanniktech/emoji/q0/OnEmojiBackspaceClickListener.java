/*
 * Single-method callback receiving the View clicked for emoji backspace.
 */
package com.vanniktech.emoji.q0;

import android.view.View;

public interface OnEmojiBackspaceClickListener {
    void onEmojiBackspaceClick(View view);
}
