/*
 * Hands the focused view to BufferPool.showKeyboard when the owner's field gains focus.
 */
package com.seldezo.ui.widget

import android.view.View
import app.util.BufferPool

class LabeledEditTextFocusListener(private val owner: LabeledModeControlledEditText) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Focus loss or any mode other than EDIT is ignored.
        if (hasFocus && owner.getMode() == LabeledModeControlledView.Mode.EDIT) {
            BufferPool.showKeyboard(view)
        }
    }
}
