/*
 * Reports one trait, contacts, as the decimal string count of a copy of the contact list after
 * three filters are applied in sequence.
 */
package com.seldezo.client.core.analytics

import app.contacts.ContactList

class ContactsProperties(private val contactList: ContactList) : TraitProvider {
    override fun getTraits(): Map<String, Any> {
        val contacts = contactList.contactsCopy
            .asSequence()
            .filter(ContactTypeFilter)
            .filter(ContactFilter.ENABLED)
            .filter(ContactFilter.DISABLED)
            .count()
            .toString()
        return mapOf("contacts" to contacts)
    }
}
