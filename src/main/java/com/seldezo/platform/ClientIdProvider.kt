/*
 * Supplies the network session's contactStore when it is a ContactList, and null otherwise.
 */
package com.seldezo.platform

object ClientIdProvider : () -> app.contacts.ContactList? {
	override fun invoke(): app.contacts.ContactList? {
		return ServiceLocator.getNetwork()?.contactStore as? app.contacts.ContactList
	}
}
