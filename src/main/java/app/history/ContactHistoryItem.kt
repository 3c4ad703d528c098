/*
 * History entry for a contact, stamped with device time and a new id. It always reports incoming
 * and takes its text from the given display name.
 */
package app.history

import app.contacts.ContactItem
import com.seldezo.platform.TimeUtils

class ContactHistoryItem() : HistoryItem(
    TimeUtils.getDeviceTimeBase(),
    true,
    MessageHistory.generateId()
) {

    constructor(contact: ContactItem, displayName: String) : this() {
        text = displayName
        contactId = contact.name
    }

    override fun getKindCode() = 32768

    override fun isIncoming() = true

}
