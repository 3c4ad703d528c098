/*
 * Supplies an adhoc conversation's participants as users resolved through the client session's
 * contact store, plus the key, enabled state and search filter for that source. The session is
 * held only through a soft reference, so every member re-reads it. When the reference has been
 * cleared, key is null, isEnabled reports true and both lookups return null.
 */
package com.seldezo.ui

import app.contacts.AdhocConversation
import app.contacts.ContactList
import app.picture.cache.UserRecord
import app.contacts.User
import com.seldezo.client.accounts.CurrentAccount
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.ServiceLocator
import java.lang.ref.SoftReference

class ClientAdhocSource(client: ClientSession) : ContactListSource {


    /**
     * Soft reference, so the session may be reclaimed under memory pressure and each read must
     * allow for null.
     */
    private val clientRef: SoftReference<ClientSession?> = SoftReference(client)

    override val key: String?
        get() {
            val client: ClientSession? = this.client
            return client?.getUsername()
        }

    override val isEnabled: Boolean
        get() {
            val client: ClientSession? = this.client
            // A cleared session counts as enabled; a live one is enabled only while its logged-in
            // flag is set.
            return client == null || client.isLoggedInFlag()
        }

    override fun getContacts(adhoc: AdhocConversation): List<User?>? {
        val client: ClientSession? = this.client
        // Without a session or connection manager, no contacts are returned.
        if (client == null || client.getConnectionManager() == null) return null

        // Names come from the first non-null of these, in order: the conversation's participant
        // names, the list the timeSource keeps under its raw name, then its participants.
        var names: List<String?>? = adhoc.getParticipantNames()
        if (names == null) {
            val list: List<String?>? = ServiceLocator.timeSource.getAdhocList(adhoc.getRawName()) as List<String?>?
            if (list != null) {
                names = list
            } else {
                names = adhoc.getParticipants()
            }
        }
        if (names == null) return null

        val contactStore: ContactList? = this.client?.getContactStore()
        if (contactStore != null) {
            ProfileImageView.getMaxTileCount()
            // The store resolves the chosen names with null and a fixed 4 as the remaining
            // arguments.
            return contactStore.resolveNamesLimit(names, null, 4) as List<User?>
        }

        return null
    }

    override val searchFilter: UserRecord?
        get() {
            val client: ClientSession? = this.client
            if (client != null) {
                val account: CurrentAccount? = client.getAccount()
                if (account != null) {
                    // The account's credentials serve as the search filter; a missing account
                    // gives null.
                    return account.credentials
                }
            }

            return null
        }

    private val client: ClientSession?
        /**
         * Gets the cached client.
         */
        get() = clientRef.get()
}
