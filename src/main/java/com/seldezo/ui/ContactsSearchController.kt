/*
 * Gives the address-book searcher its two contact sources and decides what picking a contact does.
 * A contact that already has entries is added to the client's contacts on a background runnable,
 * then hidden and cleared from the list state. Any other contact is invited through a sender built
 * from the current account credentials, after the contact has been split into session and waypoint
 * lists.
 */
package com.seldezo.ui

import android.app.Activity
import com.seldezo.client.core.InvitationSender
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppServices
import com.seldezo.platform.ObjectList
import com.seldezo.platform.addressbook.AddressBookImpl
import app.roster.sort.ContactGroup as AddressBookContact
import app.invite.InviteType
import app.picture.cache.UserRecord
import app.collections.ItemList

class ContactsSearchController constructor(
    startEmpty: Boolean
) : AddressBookSearcher() {

    /**
     * Builds the main list from the client through AddressBookContact.mergeContacts, starting from
     * a fresh empty ObjectList.
     */
    override fun loadAddressBook(): ItemList {
        return AddressBookContact.mergeContacts(
            SeldezoBaseApplication.get().client,
            ObjectList(),
            null
        )
    }

    override fun loadAlternateContacts(): ItemList {
        return AddressBookImpl().contacts
    }

    public override fun startAction(
        context: Activity,
        contact: AddressBookContact,
        updateListener: UserListListener
    ) {
        if (contact.hasEntries()) {
            val client: ClientSession? = AppServices.getClient()
            // Without a client the add is skipped, but the contact is still hidden and its state
            // cleared below.
            if (client != null) {
                val contactList: ItemList = ObjectList(contact)
                client.runInBackground(object : Runnable {
                    public override fun run() {
                        client.addContacts(contactList)
                    }
                })
            }
            contact.setHidden(true)
            this.clearContactState(contact, updateListener)
            return
        }
        val target: InviteType = InviteType.USER
        val client: ClientSession? = AppServices.getClient()
        // Null-safe chain: with no client or no account, the profile handed to the sender is null.
        val profile: UserRecord? = client?.getAccount()?.credentials
        val task: InvitationSender = this.createSelectionAction(
            context,
            contact,
            updateListener,
            target,
            profile
        )
        val sessionId = ObjectList()
        val waypointId = ObjectList()
        // Both lists start empty, so after this call they hold only what this one contact yields.
        AddressBookContact.partitionContacts(ObjectList(contact), null, null, waypointId, sessionId)
        task.sendInvitations(
            AppServices.getClient()?.getNetworkId(),
            sessionId,
            waypointId,
            null,
            true
        )
    }

}
