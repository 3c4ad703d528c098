/*
 * When the texting edit text is ready, clicks HistoryPanel's delete-cancel button if one exists.
 */
package com.seldezo.ui

import android.widget.ImageButton

internal class ButtonClickHandler(private val host: HistoryPanel) : TextingEditTextCallback {
    override fun onEditTextReady(editText: TextingEditText) {
        val button: ImageButton? = HistoryPanel.deleteCancelButtonOf(host)
        button?.performClick()
    }
}
