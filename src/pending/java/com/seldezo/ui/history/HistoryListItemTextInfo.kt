package com.seldezo.ui.history

/**
 * Represents information about a history item's text.
 */
data class HistoryListItemTextInfo(val text: CharSequence?, val links: MutableList<Any>?, val buttonText: String?,
    val buttonEnabled: Boolean, val buttonType: HistoryButtonType?, val buttonUrl: String?)
