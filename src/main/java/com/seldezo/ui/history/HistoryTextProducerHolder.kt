package com.seldezo.ui.history

import com.seldezo.client.core.ILanguageManager
import com.seldezo.client.core.MessageFormatter

/**
 * The history text producer as notifications and the contact list use it: the one-line text of a
 * message from a contact (links and buttons reduced to text), in the given language.
 */
open class HistoryTextProducerHolder {
    fun formatText(name: String?, isChannel: Boolean, text: String?, locale: MessageFormatter): String =
        HistoryTextProducer.produceNotification(name, isChannel, text, languageOf(locale))

    fun produce(name: String?, isChannel: Boolean, text: String?, locale: MessageFormatter): CharSequence =
        formatText(name, isChannel, text, locale)

    private fun languageOf(locale: MessageFormatter): ILanguageManager =
        ILanguageManager { key -> locale.formatName(key) ?: "" }

    companion object {
        @JvmField
        val DEFAULT = HistoryTextProducerHolder()
    }
}
