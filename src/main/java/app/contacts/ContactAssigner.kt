/*
 * Locks each visited item exactly when it shares the contact's identity.
 */
package app.contacts

internal class ContactAssigner(private val contact: ContactItem) : Visitor {

    override fun dispatch(item: ContactItem) {
        item.locked = item.sameIdentity(contact)
    }

}
