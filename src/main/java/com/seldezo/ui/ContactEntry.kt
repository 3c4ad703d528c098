package com.seldezo.ui

import app.contacts.ContactItem

/**
 * A contact row of the contact list (ContactListFragment): the contact it shows. Rows carry it as
 * their view tag (ContactTagClickListener) and StickyHeaderItemProvider keys its header by it.
 */
open class ContactEntry(val contact: ContactItem)
