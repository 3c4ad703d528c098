/*
 * Models keeping history until sign-out. Its value is -1, and its label and summary come from
 * fixed keys.
 */
package com.seldezo.ui.settings.history

class SignOutRetentionOption() : HistoryOption {
    override val value: Int
        get() = -1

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
        return locale.formatName("history_option_sign_out").orEmpty()
    }

    override fun getSummary(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_explanation_sign_out").orEmpty()
    }
}
