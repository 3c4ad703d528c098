/*
 * Contract for a history row: binds its seek bar, duration and button, decides per item whether
 * details and deletion are allowed, and refreshes or hides itself.
 */
package com.seldezo.ui.history

import android.widget.SeekBar
import android.widget.TextView
import app.history.HistoryItem

interface HistoryItemView {
    fun bindSeekBar(seekBar: SeekBar, duration: TextView)
    fun bindButton(button: HistoryListItemButtonType, text: String)
    fun canShowDetails(item: HistoryItem): Boolean
    fun canDelete(item: HistoryItem): Boolean
    fun refresh()
    fun hide()
}
