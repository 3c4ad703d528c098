/*
 * Callback that is told, with the sender, when a TextingEditText is ready.
 */
package com.seldezo.ui;

interface TextingEditTextCallback {
    public void onEditTextReady(TextingEditText sender);
}
