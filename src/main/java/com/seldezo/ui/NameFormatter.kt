package com.seldezo.ui

import app.contacts.ContactItem
import com.seldezo.platform.AppServices

/**
 * The name shown for a user an event names (Svc puts it in place of %user%): a contact's display
 * name; a user name is looked up in the contact list and shown as it is when not there.
 */
object NameFormatter {
    @JvmStatic
    fun format(user: Any?): String = when (user) {
        null -> ""
        is ContactItem -> user.getDisplayName()
        else -> {
            val name = user.toString()
            AppServices.getClient()?.getContactList()?.findUser(name)?.getDisplayName() ?: name
        }
    }
}
