package com.seldezo.ui

import app.contacts.AdhocConversation
import app.picture.cache.UserRecord

/**
 * Source of a contact list. getContacts accepts a null conversation and may return null.
 */
interface ContactListSource {
    fun getContacts(adHoc: AdhocConversation?): List<*>?
    fun getSearchFilter(): UserRecord?
    fun isEnabled(): Boolean
    fun getKey(): String
}
