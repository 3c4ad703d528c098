/*
 * Models keeping history for a number of hours. It uses the same text keys as the day option, but
 * with one hours unit label whatever the count.
 */
package com.seldezo.ui.settings.history

class HoursRetentionOption(private val count: Int) : HistoryOption {
    /**
     * The count is used as it is, so 5 hours give 5, on the same hour scale as the day option's
     * value.
     */
    override val value: Int
        get() = hours

    override fun getDetail(locale: com.seldezo.client.core.MessageFormatter): String {
        return locale.formatName("history_warning_title").orEmpty()
    }

    override fun getWarning(locale: com.seldezo.client.core.MessageFormatter): String {
        return String.format(locale.formatName("history_warning").orEmpty(), count, getUnitLabel(locale))
    }

    override fun getLabel(locale: com.seldezo.client.core.MessageFormatter): String {
        return String.format(locale.formatName("history_option_after").orEmpty(), count, getUnitLabel(locale))
    }

    override fun getSummary(locale: com.seldezo.client.core.MessageFormatter): String {
        return String.format(locale.formatName("history_explanation").orEmpty(), count, getUnitLabel(locale))
    }

    private fun getUnitLabel(locale: com.seldezo.client.core.MessageFormatter): String {
        // Unlike the day option, the same key is used even when the count is 1.
        return locale.formatName("history_time_unit_hours").orEmpty()
    }

    private val hours = count
}
