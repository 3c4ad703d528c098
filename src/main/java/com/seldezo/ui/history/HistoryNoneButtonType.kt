/*
 * Defines a singleton subtype of HistoryListItemButtonType that adds no members.
 */
package com.seldezo.ui.history

import com.seldezo.ui.history.HistoryListItemButtonType as HistoryButtonType

internal object HistoryNoneButtonType : HistoryButtonType()
