package com.seldezo.ui.history

/**
 * A single shared instance with no state of its own, so it can be compared by identity.
 */
internal object HistoryNoneButtonType : HistoryButtonType()
