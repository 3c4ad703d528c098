package com.seldezo.platform.contactbuilders

import app.collections.ItemList
import com.seldezo.platform.ObjectList
import com.seldezo.platform.addressbook.AddressBookSource

/** Builds the contact picker's second section: the device address book entries. */
class Builder {
	/** The address book entries sorted by name; empty when the contacts cannot be read. */
	fun build(): ItemList = AddressBookSource().members ?: ObjectList()
}
