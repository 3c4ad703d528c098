package com.seldezo.ui

import app.contacts.AdhocConversation
import app.contacts.User
import app.picture.cache.UserRecord

/**
 * Source of a contact list (ClientAdhocSource): an adhoc conversation's members; getContacts may
 * return null.
 */
interface ContactListSource {
    fun getContacts(adHoc: AdhocConversation): List<User?>?
    val searchFilter: UserRecord?
    val isEnabled: Boolean
    val key: String?
}
