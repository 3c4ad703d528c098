package com.seldezo.ui.settings.history

import com.seldezo.client.core.MessageFormatter

/**
 * One choice of how long the history is kept: its value in hours (0 right away, -1 until sign-out,
 * -2 for ever) and its texts. Detail and warning are the title and text of the warning shown when
 * the choice deletes older history; choices that delete nothing have none.
 */
interface HistoryOption {
    val value: Int

    fun getDetail(locale: MessageFormatter): String?

    fun getWarning(locale: MessageFormatter): String?

    fun getLabel(locale: MessageFormatter): String

    fun getSummary(locale: MessageFormatter): String
}
