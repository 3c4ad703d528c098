/*
 * Builds a styled history label: sender name, a " > " separator, then an optional description and
 * an optional recipient joined by ", ". The description depends on the item kind. Voice and chat
 * items map the subtitles "mute" and "admin" to phrases, and recording items map index 1 to 3 to
 * alert phrases. Separators get a secondary-text span so they stand apart from names.
 */
package app.contacts

import app.util.BufferPool
import android.text.SpannableStringBuilder
import android.text.Spanned
import app.history.ChatMessage
import app.history.HistoryItem
import app.history.VoiceHistoryItem
import app.history.RecordingItem
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter
import com.seldezo.platform.Strings
import com.seldezo.ui.ContactIconBinder

class HistoryLabelProvider(
    private val historyItem: HistoryItem,
    /** Sender name. */
    private val senderName: Labeled,

    /** Recipient name. */
    private val recipientName: Labeled,

    private val languageManager: MessageFormatter,
) : Labeled {
    // The label is the display text, as StringLabel gives it.
    override val label: String?
        get() = BufferPool.describe(this)

    override val displayText: CharSequence? get() {
        val builder = SpannableStringBuilder(senderName.displayText ?: "")

        val item = historyItem

        // Get the contact description.
        var description: String? = null
        if (item is VoiceHistoryItem || item is ChatMessage) {
            when (item.getSubtitle()) {
                "mute" -> description = languageManager.formatName("details_all_untrusted")
                "admin" -> description = languageManager.formatName("details_all_admins")
            }
        } else if (item is RecordingItem) {
            description = when (item.getIndex()) {
                1 -> languageManager.formatName("history_alert_connected")
                2 -> languageManager.formatName("history_alert_online")
                3 -> languageManager.formatName("history_alert_all")
                else -> null
            }
        }

        // Get the recipient name.
        var recipient: CharSequence? = null
        // The recipient is kept unless a session exists and has the same name as the item's note;
        // a null session keeps it.
        if (item.getSession()?.sameName(item.note) != true) {
            recipient = recipientName.displayText
        }

        val arrowIndex = builder.length
        builder.append(" > ")
        // An INCLUSIVE_EXCLUSIVE span does not grow when text is added at its end, so the
        // description appended next stays unstyled.
        builder.setSpan(ContactIconBinder.createSecondaryTextSpan(), arrowIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Add details.
        if (description != null && description.isNotEmpty()) {
            builder.append(description)
        }

        // Add recipient.
        if (recipient != null && recipient.isNotEmpty()) {
            // The comma is added only after a written description, so a lone recipient follows the
            // arrow directly.
            if (!Strings.isEmpty(description)) {
                val commaIndex = builder.length
                builder.append(", ")
                builder.setSpan(ContactIconBinder.createSecondaryTextSpan(), commaIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            builder.append(recipient)
        }

        return builder
    }

}
