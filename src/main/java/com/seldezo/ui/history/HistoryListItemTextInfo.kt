package com.seldezo.ui.history

import com.seldezo.ui.history.HistoryListItemButtonType as HistoryButtonType

/**
 * Represents information about a history item's text.
 */
data class HistoryListItemTextInfo(val text: CharSequence?, val links: MutableList<Any>?, val buttonText: String?,
    val buttonEnabled: Boolean, val buttonType: HistoryButtonType?, val buttonUrl: String?)
