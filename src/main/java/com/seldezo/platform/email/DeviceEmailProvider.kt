package com.seldezo.platform.email

import com.seldezo.platform.addressbook.AddressBookSource

/** The e-mail address of the device owner, to prefill the sign-up form. */
class DeviceEmailProvider {
	/** The first device account named by an e-mail address, or null. */
	fun getEmail(): String? = AddressBookSource().getName()
}
