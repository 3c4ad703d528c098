/*
 * Event that carries a contact item with two optional profile records, exposed through plain
 * getters; it passes the code 164 to Event.
 */
package com.seldezo.ui.profile

import app.contacts.ContactItem
import app.picture.cache.Contact
import com.seldezo.client.core.events.Event

class ContactProfileEvent(
    private val contact: ContactItem,
    private val profileA: Contact?,
    private val profileB: Contact?,
) : Event(164) {

    fun getContact(): ContactItem = contact

    fun getProfileA(): Contact? = profileA

    fun getProfileB(): Contact? = profileB
}
