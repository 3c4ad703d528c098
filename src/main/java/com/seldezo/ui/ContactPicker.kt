package com.seldezo.ui

import android.app.Activity
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices
import com.seldezo.platform.ObjectList as ItemArrayList
import com.seldezo.platform.contactbuilders.Builder
import app.collections.ItemList
import app.roster.sort.ContactGroup as ContactEntry
import com.seldezo.ui.UserListListener as UpdateListener
import app.contacts.Channel as ContactsSource
import app.contacts.ContactItem
import app.invite.InviteType as ConversationType

/**
 * Picker over the client's contact list. It builds two list variants and, on selection, either
 * adds the chosen entry or joins its conversation.
 */
class ContactPicker(contactsSource: ContactsSource?) : AddressBookSearcher() {

    private val contactsSource: ContactsSource? = contactsSource

    override fun loadAddressBook(): ItemList {
        val contacts: ItemArrayList = buildContactList()
        // The primary list holds contacts missing from the source lookup, followed by every entry
        // ContactEntry.collect gathers from the client.
        contacts.addAllFrom(ContactEntry.mergeContacts(SeldezoBaseApplication.get().client, ItemArrayList(), null))
        return contacts
    }

    override fun loadAlternateContacts(): ItemList {
        val items: ItemArrayList = buildContactList()
        items.addAllFrom(Builder().build())
        return items
    }

    override fun startAction(context: Activity, contactEntry: ContactEntry, updateListener: UpdateListener) {
        var add = false;
        val client: ClientSession? = AppServices.getClient()

        // Selection goes ahead only when the restricted setting is on or the repository already
        // knows the entry's id. Otherwise nothing changes.
        if ((AppServices.getSettings().getAllowAddUsers().value as Boolean) ||
                (client?.contactList?.findOwnEntry(contactEntry.primaryEntry) != null)) {
            add = true;
        }

        if (!add) {
            return
        }

        val items = ItemArrayList(contactEntry)
        val contactsToAdd = ItemArrayList()
        val conversationsChannels = ItemArrayList()
        val conversationsContacts = ItemArrayList()

        // split sorts the single entry into contacts to add, channel conversations and contact
        // conversations. Only one branch below runs, and adding a contact takes priority.
        ContactEntry.partitionContacts(items, null, contactsToAdd, conversationsChannels, conversationsContacts)
        if (contactsToAdd.isNotEmpty()) {
            val session = AppServices.getClient()
            // The update waits until login completes. With no session nothing is sent, yet the
            // entry is still selected and opened.
            session?.runOnSession { session.addContactsFromChannel(contactsSource, contactsToAdd) }
            contactEntry.setHidden(true)
            clearContactState(contactEntry, updateListener)
        } else if (!conversationsChannels.isEmpty() || !conversationsContacts.isEmpty()) {
            createSelectionAction(
                    context,
                    contactEntry,
                    updateListener,
                    ConversationType.CHANNEL,
                    contactsSource?.history)
                    .sendInvitations(
                            AppServices.getClient()?.getUsername(),
                            conversationsContacts,
                            conversationsChannels,
                            ItemArrayList().apply {
                                 add(contactsSource)
                            },
                            true)
        }
    }

    private fun buildContactList(): ItemArrayList {
        val client = AppServices.getClient()
        val contactList = client?.contactList?.contacts
        val lookup = contactsSource?.sessionTable
        val items = ItemArrayList()

        if (contactList != null) {
            // Sort keys count down from Long.MAX_VALUE, one per added contact. The first contact
            // gets MAX_VALUE, the second MAX_VALUE - 1.
            var serverId = java.lang.Long.MAX_VALUE
            for (contact in contactList as List<ContactItem>) {
                // Only type 0 contacts that are not frozen and are not found by name in the source
                // lookup get listed.
                if (contact.type == 0 && !contact.isFrozen) {
                    val name = contact.name
                    if (lookup?.getUser(name) == null) {
                        val entry = ContactEntry(contact.key, contact.displayName, null, null, 0L)
                        entry.addEntry(contact.name, serverId)
                        items.add(entry)
                        serverId--
                    }
                }
            }

            // The final order comes from the name comparator, not from the repository order.
            items.sortWith(ContactEntry.collatorComparator())
        }

        return items
    }
}
