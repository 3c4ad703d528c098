package com.seldezo.ui

import app.contacts.ContactItem

/**
 * A contact row of the contact list (ContactListFragment): the contact it shows. Rows carry it as
 * their view tag (ContactTagClickListener); StickyHeaderItemProvider gives it its section's header.
 */
open class ContactEntry(val contact: ContactItem)
