/*
 * Builds the contact lists a channel searcher shows, and acts on a picked contact. loadContacts
 * turns each contact item of type 0 that is not enabled, and is not already a user in the target's
 * session table, into a one-entry group, then sorts the groups by collator. startAction returns
 * early unless adding users is allowed or the primary entry has its own entry. It then splits the
 * contact: Seldezo contacts are added to the channel on the session, and otherwise email or phone
 * invitations go out through the selection action. Both load overrides call loadContacts and pass
 * other contacts to replaceWith on its result.
 */
package com.seldezo.ui

import android.app.Activity
import app.roster.sort.ContactGroup as AddressBookContact
import app.contacts.Channel
import app.contacts.ChannelUserList
import app.invite.InviteType
import app.collections.ItemList
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.ObjectList
import com.seldezo.platform.addressbook.AddressBookSource
import java.util.Collections

class AddressBookContactSearcher(private val target: Channel?) : AddressBookSearcher() {
    private fun loadContacts(): ItemList {
        val client = SeldezoBase.get().client
        val contactList = client.contactList
        val baseContacts = contactList.contacts
        // With no target the table is null, so no contact is skipped as already present.
        val contactTable: ChannelUserList? = target?.sessionTable
        val contacts = ObjectList()
        if (baseContacts != null) {
            synchronized(baseContacts) {
                // Each following contact gets a lower timestamp.
                var ts: Long = Long.MAX_VALUE
                for (i in 0 until baseContacts.size) {
                    val contact = baseContacts[i] as app.contacts.ContactItem
                    if (contact.type == 0 && !contact.isEnabled) {
                        val username: String? = contact.rawName
                        if (contactTable?.getUser(username) == null) {
                            val group = AddressBookContact(contact.key, contact.title, null, null, 0L)
                            group.addEntry(contact.rawName, ts)
                            contacts.add(group)
                            // ts drops only when a group is added: the first kept contact gets
                            // Long.MAX_VALUE, the second Long.MAX_VALUE - 1, and skipped contacts
                            // use none.
                            ts--
                        }
                    }
                }
            }

            // Sorting runs after the lock is released; when the contact list is null, an empty
            // list is returned unsorted.
            Collections.sort(contacts, AddressBookContact.collatorComparator())
        }
        return contacts
    }

    override fun startAction(context: Activity, contact: AddressBookContact, updateListener: UserListListener) {
        val client = AppGlobals.getNetwork()
        // The inviteAnyContact setting skips the check. Otherwise the Seldezo name must have its own
        // entry, and with no network nothing is invited.
        val canInvite: Boolean = if (AppGlobals.getConfig().getAllowAddUsers().value as Boolean) {
            true
        } else {
            val contactList = if (client != null) client.contactList else null
            contactList?.findOwnEntry(contact.primaryEntry) != null
        }
        if (!canInvite) {
            return
        }

        val invites = ObjectList(contact)
        val contactsToAdd = ObjectList()
        val emailsToInvite = ObjectList()
        val phonesToInvite = ObjectList()
        AddressBookContact.partitionContacts(invites, null, contactsToAdd, emailsToInvite, phonesToInvite)
        // Contacts to add take precedence: emails and phones are invited only when partitioning
        // gave no contact to add.
        if (!contactsToAdd.isEmpty()) {
            val client = SeldezoBase.get().client
            val members = target
            client.runOnSession {
                client.addContactsFromChannel(members, contactsToAdd)
            }
            // The contact is hidden and unpinned here, after the addition is passed to
            // runOnSession.
            contact.isHidden = true
            clearContactState(contact, updateListener)
        } else if (!emailsToInvite.isEmpty() || !phonesToInvite.isEmpty()) {
            val sender = createSelectionAction(context, contact, updateListener, InviteType.CHANNEL, target?.history)
            val channelsToInvite = ObjectList()
            channelsToInvite.add(target)
            val client = SeldezoBase.get().client
            sender.sendInvitations(client.username, phonesToInvite, emailsToInvite, channelsToInvite, true)
        }
    }

    override fun loadAddressBook(): ItemList {
        val baseContacts = loadContacts()
        baseContacts.replaceWith(AddressBookContact.mergeContacts(SeldezoBase.get().client, ObjectList(), null))
        return baseContacts
    }

    override fun loadAlternateContacts(): ItemList {
        val contacts = loadContacts()
        contacts.replaceWith(AddressBookSource().members)
        return contacts
    }
}
