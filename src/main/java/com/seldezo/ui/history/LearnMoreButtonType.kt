package com.seldezo.ui.history

/**
 * The "learn more" button of a news bot message.
 */
object LearnMoreButtonType : HistoryListItemButtonType()
