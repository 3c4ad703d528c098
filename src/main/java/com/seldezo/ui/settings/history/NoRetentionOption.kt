/*
 * Models deleting history right away. Its value is 0, and every text comes from a fixed key with
 * no count or unit put into it.
 */
package com.seldezo.ui.settings.history

class NoRetentionOption() : HistoryOption {
    /**
     * Zero sits apart from the positive hour counts and the negative values of the other options.
     */
    override val value: Int
        get() = 0

    override fun getDetail(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_warning_title_immediate").orEmpty()
    }

    override fun getWarning(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_warning_immediate").orEmpty()
    }

    override fun getLabel(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_option_right_away").orEmpty()
    }

    override fun getSummary(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_explanation_immediate").orEmpty()
    }
}
