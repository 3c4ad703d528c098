/*
 * Models keeping history for a whole number of days. Its value is the day count converted to
 * hours. Each text puts the count and a day unit into a localized format string found by key, and
 * the unit is singular only when the count is exactly one. A missing string becomes empty, so that
 * text comes out empty.
 */
package com.seldezo.ui.settings.history

import java.util.concurrent.TimeUnit

class DaysRetentionOption(private val count: Int) : HistoryOption {
    /**
     * Reads the hours field, so 3 days give 72.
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
        val key = if (count == 1) "history_time_unit_day" else "history_time_unit_days"
        return locale.formatName(key).orEmpty()
    }

    // The option value is expressed in hours.
    private val hours = TimeUnit.HOURS.convert(count.toLong(), TimeUnit.DAYS).toInt()
}
