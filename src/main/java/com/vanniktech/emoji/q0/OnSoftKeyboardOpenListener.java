/*
 * Callback for the soft keyboard opening, given a size in pixels.
 */
package com.vanniktech.emoji.q0;

import androidx.annotation.Px;

public interface OnSoftKeyboardOpenListener {
    void onKeyboardOpen(@Px final int px);
}
