/*
 * Resolves the contact or channel that a button press targets, trying sources in a fixed order. It
 * tries the contact stored for the button's value, then the active channel, the current recipient,
 * the fallback provider, and finally the status holder's channel. Stored and current contacts pass
 * through buildResult, which may reject them with the flag set. For short presses, buildResult can
 * also change client state. findContact and findContactWithFlag only unwrap the ConnectionInfo
 * from lookup, and findContact treats the press as short.
 */
package com.seldezo.platform.input

import app.contacts.ContactItem
import app.contacts.User
import com.seldezo.client.core.PttButton
import com.seldezo.client.core.ContactSelection
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ValueProvider
import com.seldezo.platform.ConnectionInfo

class DefaultContactFinder(private val client: ClientSession?, private val fallbackContact: ValueProvider?) : ContactFinder {
    override fun lookup(button: PttButton, isShort: Boolean, state: Int): ContactLookup {
        val holder = client?.statusHolder
        if (holder != null) {
            // The id searched comes from button.getValue, given the state and the account id.
            val contact = client?.contactStore?.findById(button.getValue(state, client.account.id))
            if (contact != null) {
                return buildResult(false, holder, contact, isShort)
            }
            val channel = holder.activeChannel
            if (channel != null) {
                return ContactLookup(ConnectionInfo(channel, holder.subchannel, holder.settings))
            }
            val current = client?.currentRecipient
            if (current != null) {
                return buildResult(true, holder, current, isShort)
            }
        }
        val fallback = fallbackContact?.get()
        if (fallback != null) {
            return ContactLookup(ConnectionInfo(fallback, null, null))
        }
        val status = client?.statusHolder
        if (status != null) {
            return ContactLookup(ConnectionInfo(status.activeChannel, status.subchannel, status.settings))
        }
        return ContactLookup(ConnectionInfo(null, null, null), true)
    }

    private fun buildResult(isCurrent: Boolean, state: ContactSelection, info: ContactItem, isShort: Boolean): ContactLookup {
        // On a short press, a locked current contact makes the client select its default contact.
        // The locked contact is still evaluated below.
        if (isCurrent && isShort && info.isLocked) {
            client?.selectDefaultContact(false)
        }
        if (info.isGroupLike) {
            // A group-like contact with effective status 0 is rejected. A short press also asks
            // the client to set status by its raw name.
            if (info.getEffectiveStatus() == 0) {
                if (isShort) {
                    client?.setStatusAsync(info.getRawName(), false)
                }
                return ContactLookup(ConnectionInfo(null, null, null), true)
            }
            val channel = state.activeChannel
            if (channel != null && channel.sameIdentity(info)) {
                return ContactLookup(ConnectionInfo(info, state.subchannel, state.settings))
            }
        } else {
            if (info is User) {
                if (!(info as User).isSelectable) {
                    return ContactLookup(ConnectionInfo(null, null, null), true)
                }
            }
        }
        return ContactLookup(ConnectionInfo(info, null, null))
    }

    override fun findContact(button: PttButton, state: Int): ConnectionInfo {
        return findContactWithFlag(button, state, true)
    }

    override fun findContactWithFlag(button: PttButton, state: Int, isShort: Boolean): ConnectionInfo {
        return lookup(button, isShort, state).contact
    }
}
