/*
 * Hides the soft keyboard from a view as soon as it loses focus; one shared stateless instance
 * serves every view.
 */
package com.seldezo.ui

import android.view.View
import app.util.BufferPool

internal class FocusHideKeyboardListener : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            BufferPool.hideKeyboard(view)
        }
    }

    companion object {
        val instance = FocusHideKeyboardListener()
    }
}
