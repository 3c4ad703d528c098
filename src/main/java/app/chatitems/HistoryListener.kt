/*
 * Single-method callback that receives a nullable ContactItem on each update.
 */
package app.chatitems

import app.contacts.ContactItem

interface HistoryListener {
    fun onUpdate(item: ContactItem?)
}
