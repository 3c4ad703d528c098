package com.seldezo.platform.addressbook

import com.seldezo.platform.ObjectList

/** The device address book as the invite and search screens list it. */
class AddressBookImpl {
	/**
	 * The address book entries (phone numbers and e-mail addresses, sorted by name); empty when
	 * the contacts provider cannot be read.
	 */
	val contacts: ObjectList
		get() {
			val members = AddressBookSource().members ?: return ObjectList()
			if (members is ObjectList) {
				return members
			}
			val copy = ObjectList()
			for (i in 0 until members.size) {
				copy.add(members.get(i))
			}
			return copy
		}
}
