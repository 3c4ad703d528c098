/*
 * Makes the host's text field grow with its content: on each change maxLines becomes the current
 * line count, or 1 when the text is empty, and a LayoutChangeScroller is added to the sliding
 * layout when the count differs from the last one seen.
 */
package com.seldezo.ui

import android.text.Editable
import android.text.TextWatcher

class AutoGrowTextWatcher internal constructor(val host: HistoryPanel) : TextWatcher {

    /** Height of the sliding layout before the last text change. */
    var previousHeight = 0
        private set
    private var lastLineCount = 1

    override fun afterTextChanged(s: Editable) {
        host.updateSlidingPanelVisibility()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        previousHeight = host.slidingLayout?.height ?: 0
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val lineCount: Int = host.textingEditText?.lineCount ?: 0
        host.textingEditText?.let { editText ->
            editText.maxLines = if (s.isNotEmpty()) {
                lineCount
            } else {
                1
            }
        }
        // lastLineCount starts at 1, so text that stays on one line adds no listener.
        if (lineCount <= 0 || lastLineCount == lineCount) {
            return
        }
        lastLineCount = lineCount
        host.slidingLayout?.addOnLayoutChangeListener(LayoutChangeScroller(this))
    }
}
