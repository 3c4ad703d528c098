package app.contacts

import app.util.BufferPool
import com.seldezo.client.core.Labeled
import com.seldezo.client.core.MessageFormatter

/**
 * Contains formatted contact name.
 */
class ContactDisplayNameProvider(
    /** List of network contacts where to find for historical sender. */
    private val contacts: ContactList?,

    /** Username of a contact. */
    private val username: String?,

    /** Username of the current user. */
    private val currentUsername: String,

    private val languageManager: MessageFormatter?
) : Labeled {

    /**
     * With a null contact the username is null too, so the text is null.
     */
    constructor(contact: ContactItem?, currentUsername: String, languageManager: MessageFormatter?)
            : this(null, contact?.name, currentUsername, languageManager) {
                this.contact = contact
    }
    private var contact: ContactItem? = null

    // The label is the display text, as StringLabel gives it.
    override val label: String?
        get() = BufferPool.describe(this)

    override val displayText: CharSequence? get() {
        if (contact == null && username.isNullOrEmpty()) {
            return null
        }
        // Checked before the contact title, so the current user reads as "you" rather than a
        // title.
        if (Contact.namesEqual(username, currentUsername)) {
            return languageManager?.formatName("contacts_you")
        }
        contact?.let {
            return it.title
        }
        val contacts = contacts
        val contact = if (contacts == null || username == null) null else contacts.findOwnEntry(username)
        // Falls back to the raw username when the list has no entry.
        return contact?.title ?: username
    }

}
