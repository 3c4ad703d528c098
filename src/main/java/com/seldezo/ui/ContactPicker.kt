/*
 * Feeds AddressBookSearcher with contact lists built from the client's contacts, and acts on a
 * picked ContactGroup. Both loaders start with the client's own contacts that are absent from the
 * source channel's session table. They then append either the merged client contacts or Builder
 * output. startAction either adds the picked contacts to the channel or sends channel invitations.
 */
package com.seldezo.ui

import android.app.Activity
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices
import com.seldezo.platform.ObjectList
import com.seldezo.platform.contactbuilders.Builder
import app.collections.ItemList
import app.roster.sort.ContactGroup
import app.contacts.Channel
import app.contacts.ContactItem
import app.invite.InviteType

class ContactPicker(contactsSource: Channel?) : AddressBookSearcher() {

    private val contactsSource: Channel? = contactsSource

    override fun loadAddressBook(): ItemList {
        val contacts: ObjectList = buildContactList()
        // The primary list holds contacts missing from the source lookup, followed by every entry
        // ContactGroup.collect gathers from the client.
        contacts.addAllFrom(ContactGroup.mergeContacts(SeldezoBaseApplication.get().client, ObjectList(), null))
        return contacts
    }

    /**
     * Same leading list as loadAddressBook, followed by whatever Builder produces.
     */
    override fun loadAlternateContacts(): ItemList {
        val items: ObjectList = buildContactList()
        items.addAllFrom(Builder().build())
        return items
    }

    /**
     * Does nothing unless the settings allow adding users or the picked group's primary entry is
     * already in the client's own contact list.
     */
    override fun startAction(context: Activity, contactEntry: ContactGroup, updateListener: UserListListener) {
        var add = false;
        val client: ClientSession? = AppServices.getClient()

        if ((AppServices.getSettings().getAllowAddUsers().value as Boolean) ||
                (client?.contactList?.findOwnEntry(contactEntry.primaryEntry) != null)) {
            add = true;
        }

        if (!add) {
            return
        }

        val items = ObjectList(contactEntry)
        val contactsToAdd = ObjectList()
        val conversationsChannels = ObjectList()
        val conversationsContacts = ObjectList()

        // Splits the picked entry into contacts to add, conversation channels and conversation
        // contacts. When there are contacts to add, adding takes priority and no invitations are
        // sent.
        ContactGroup.partitionContacts(items, null, contactsToAdd, conversationsChannels, conversationsContacts)
        if (contactsToAdd.isNotEmpty()) {
            val session = AppServices.getClient()
            // With no session nothing is added, but the entry is still hidden and its state
            // cleared.
            session?.runOnSession { session.addContactsFromChannel(contactsSource, contactsToAdd) }
            contactEntry.setHidden(true)
            clearContactState(contactEntry, updateListener)
        } else if (!conversationsChannels.isEmpty() || !conversationsContacts.isEmpty()) {
            // Sends CHANNEL invitations with the source's history and the current username, in a
            // list holding only the source channel.
            createSelectionAction(
                    context,
                    contactEntry,
                    updateListener,
                    InviteType.CHANNEL,
                    contactsSource?.history)
                    .sendInvitations(
                            AppServices.getClient()?.getUsername(),
                            conversationsContacts,
                            conversationsChannels,
                            ObjectList().apply {
                                 add(contactsSource)
                            },
                            true)
        }
    }

    private fun buildContactList(): ObjectList {
        val client = AppServices.getClient()
        val contactList = client?.contactList?.contacts
        val lookup = contactsSource?.sessionTable
        val items = ObjectList()

        if (contactList != null) {
            // Ids count down from Long.MAX_VALUE in contact-list order, so three kept contacts get
            // MAX_VALUE, MAX_VALUE-1 and MAX_VALUE-2.
            var serverId = java.lang.Long.MAX_VALUE
            for (contact in contactList as List<ContactItem>) {
                if (contact.type == 0 && !contact.isFrozen) {
                    val name = contact.name
                    // Keeps a contact only if the source's session table has no user by that name.
                    // With no source or no table the lookup is null, so every eligible contact is
                    // kept.
                    if (lookup?.getUser(name) == null) {
                        val entry = ContactGroup(contact.key, contact.displayName, null, null, 0L)
                        entry.addEntry(contact.name, serverId)
                        items.add(entry)
                        serverId--
                    }
                }
            }

            // Sorting happens after the ids are assigned, so the ids follow contact-list order,
            // not the sorted order.
            items.sortWith(ContactGroup.collatorComparator())
        }

        return items
    }
}
