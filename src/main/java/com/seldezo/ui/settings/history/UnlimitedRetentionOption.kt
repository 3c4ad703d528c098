/*
 * Models keeping history without limit. Its value is -2, and its label and summary come from fixed
 * keys.
 */
package com.seldezo.ui.settings.history

class UnlimitedRetentionOption() : HistoryOption {
    override val value: Int
        get() = -2

    /**
     * Returns null instead of empty text, so this option has no detail or warning at all.
     */
    override fun getDetail(locale: com.seldezo.client.core.MessageFormatter): String? {
        return null
    }

    override fun getWarning(locale: com.seldezo.client.core.MessageFormatter): String? {
        return null
    }

    override fun getLabel(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_option_never").orEmpty()
    }

    override fun getSummary(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_explanation_unlimited").orEmpty()
    }
}
