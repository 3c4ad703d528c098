/*
 * Sealed root of the button kinds that a history item can show.
 */
package com.seldezo.ui.history

sealed class HistoryListItemButtonType
