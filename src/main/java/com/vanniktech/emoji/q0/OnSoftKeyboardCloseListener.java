/*
 * No-argument callback for the soft keyboard closing.
 */
package com.vanniktech.emoji.q0;

public interface OnSoftKeyboardCloseListener {
    void onKeyboardClose();
}
