package app.contacts

import app.util.BufferPool
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter

/**
 * Contains formatted historical sender name.
 */
class SenderNameProvider(
    private val senderInfo: ChannelUser?,

    /** Username of the current user. */
    private val currentUsername: String,

    /** List of network contacts where to find for historical sender. */
    private val contacts: ContactList?,

    private val languageManager: MessageFormatter?
    ) : Labeled {

    // The label is the display text, as StringLabel gives it.
    override val label: String?
        get() = BufferPool.describe(this)

    override val displayText: CharSequence? get() {
        val username = senderInfo?.name
        // A missing or empty sender name yields no label at all.
        if (username.isNullOrEmpty()) {
            return null
        }
        if (Contact.namesEqual(username, currentUsername)) {
            // Null when no formatter is set.
            return languageManager?.formatName("contacts_you")
        }
        // A title from the contact list wins over the sender's own display name.
        val currentItem = contacts?.findOwnEntry(username)
        val currentName = currentItem?.title
        if (currentName != null) {
            return currentName
        }
        return senderInfo?.getDisplayName()
    }

}
