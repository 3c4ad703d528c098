/*
 * History message item that keeps its own body, flag, direction, connection status and session. It
 * maps these onto HistoryItem's generic accessors: numeric field 3 carries the status code, field
 * 9 the flag, and text field 7 the body. Each constructor sets mustDisappear. The six-argument
 * constructor marks the item flagged with no status, and the seven-argument one leaves it
 * unflagged with the given status.
 */
package app.history

import app.contacts.ChannelUser

class HistoryMessageItem : HistoryItem {
    private var conversation: ChannelUser? = null
    private var flagged = false
    private var incoming = false
    private var status: ConnectionEvent? = null
    private var body: String? = null

    override fun getBody() = this.body

    fun getStatus() = this.status

    fun isFlagged() = this.flagged

    override fun getKindCode() = 8192

    override fun setSession(session: ChannelUser?) {
        this.conversation = session
    }

    override fun getSession() = this.conversation

    override fun isIncoming() = this.incoming

    override fun supportsField(field: Int) = field == 9 || field == 3

    override fun getCountFor(field: Int): Int {
        return when (field) {
            // Status is stored as a ConnectionEvent and converted to and from an Int code only
            // here and in setCountFor.
            3 -> ConnectionEvent.toCode(this.status)
            9 -> if (this.flagged) 1 else 0
            else -> 0
        }
    }

    override fun setCountFor(field: Int, value: Int) {
        if (field == 3) {
            this.status = ConnectionEvent.fromCode(value)
        } else if (field == 9) {
            // Any non-zero value sets the flag, so writing 2 reads back as 1.
            this.flagged = value != 0
        }
    }

    override fun hasProperty(property: Int): Boolean {
        return property == 7 || super.hasProperty(property)
    }

    override fun getTextFor(field: Int): String? {
        return if (field == 7) {
            // A null body reads back as an empty string here, though getBody still returns null.
            this.body ?: ""
        } else {
            super.getTextFor(field)
        }
    }

    override fun setAttribute(field: Int, `val`: String?) {
        if (field == 7) {
            this.body = `val`
        } else {
            super.setAttribute(field, `val`)
        }
    }

    /**
     * Writes the same body that text field 7 reads.
     */
    override fun setDetail(detail: String?) {
        this.body = detail
    }

    /**
     * Builds on HistoryItem's no-argument constructor, so body, session and status stay null.
     */
    constructor(incoming: Boolean) {
        this.incoming = incoming
        mustDisappear = true
    }

    constructor(
        incoming: Boolean,
        contactId: String?,
        conversation: ChannelUser?,
        text: String?,
        historyId: String,
        timestamp: Long
    ) : super(timestamp, true, historyId) {
        this.incoming = incoming
        this.contactId = contactId
        mustDisappear = true
        this.conversation = conversation
        this.flagged = true
        this.body = text
        this.status = null
    }

    constructor(
        incoming: Boolean,
        contactId: String?,
        conversation: ChannelUser?,
        text: String?,
        historyId: String,
        timestamp: Long,
        status: ConnectionEvent?
    ) : super(timestamp, true, historyId) {
        this.incoming = incoming
        this.contactId = contactId
        mustDisappear = true
        this.conversation = conversation
        this.flagged = false
        this.body = text
        this.status = status
    }
}
