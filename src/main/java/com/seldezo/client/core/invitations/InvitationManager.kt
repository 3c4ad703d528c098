/*
 * Queues invitation work in three lists, each locked on itself when added to, and drains them in
 * sendPending once the environment is ready. Each contact triggers an async info request answered
 * by ContactInvitationCallback, channel connections are joined into one request answered by
 * ChannelsInvitationCallback, and plain channels go straight to the callback. A closed environment
 * discards everything queued.
 */
package com.seldezo.client.core.invitations

import android.net.Uri
import com.seldezo.platform.Strings
import app.util.BufferPool
import java.lang.ref.WeakReference

class InvitationManager(internal val environment: InvitationEnvironment) {
    private val pendingContacts = ArrayList<String>()
    private val pendingChannelConnections = ArrayList<String>()
    private val pendingChannels = ArrayList<String>()
    internal val logger = environment.logger

    /**
     * Names offered while paused are dropped rather than queued for later; null or empty entries
     * are skipped one by one.
     */
    fun addChannelConnections(names: Array<String?>?) {
        if (names == null || names.isEmpty()) {
            return
        }
        if (environment.isPaused) {
            return
        }
        synchronized(pendingChannelConnections) {
            for (name in names) {
                if (name != null && name.isNotEmpty()) {
                    BufferPool.add(pendingChannelConnections, name)
                }
            }
        }
    }

    fun addContactInvitation(name: String?) {
        // Rejects null, empty and the exact string "XXXX" before the offline check.
        if (name == null || name.isEmpty() || name == "XXXX") {
            return
        }
        if (environment.isOffline) {
            return
        }
        synchronized(pendingContacts) {
            BufferPool.add(pendingContacts, name)
        }
    }

    fun addPendingChannel(name: String?) {
        if (name == null || name.isEmpty() || environment.isPaused) {
            return
        }
        synchronized(pendingChannels) {
            BufferPool.add(pendingChannels, name)
        }
    }

    fun sendPending(callback: ConnectionCallback) {
        // When not ready, every queue is left untouched for a later call.
        if (!environment.isReady) {
            return
        }
        // When closed, all three queues are discarded without sending anything.
        if (environment.isClosed) {
            pendingContacts.clear()
            pendingChannels.clear()
            pendingChannelConnections.clear()
            return
        }
        if (pendingContacts.isNotEmpty() && !environment.isOffline) {
            // Copy under the lock so requests run unlocked; the removeAll afterwards keeps any
            // names added in the meantime.
            val contacts: List<String> = synchronized(pendingContacts) { ArrayList(pendingContacts) }
            if (contacts.isNotEmpty() && !environment.isOffline) {
                val ref = WeakReference(callback)
                for (contact in contacts) {
                    val connection = environment.connection
                    connection.setListener(ContactInvitationCallback(this, ref, contact, connection))
                    // A blank contact yields the bare info path with nothing appended; otherwise
                    // the name is URI-encoded.
                    val prefix = when {
                        Strings.isEmpty(contact) -> "http://i.service.example/info/"
                        else -> "http://i.service.example/info/" + Uri.encode(contact)
                    }
                    // The tag is set before each request so the logger entry matches the
                    // callback's log text.
                    logger.setTag("accept contact invitation")
                    connection.getAsync(prefix, null, true, true, null)
                }
            }
            synchronized(pendingContacts) { pendingContacts.removeAll(contacts) }
        }
        // Plain channels need no request: they are passed straight to the callback and then
        // cleared.
        if (pendingChannels.isNotEmpty() && !environment.isPaused) {
            val channels = pendingChannels.toTypedArray()
            if (channels.isNotEmpty() && !environment.isPaused) {
                callback.onChannelsAccepted(channels, null, null)
            }
            pendingChannels.clear()
        }
        if (pendingChannelConnections.isNotEmpty() && !environment.isPaused) {
            val channels = pendingChannelConnections.toTypedArray()
            if (channels.isNotEmpty() && !environment.isPaused) {
                val ref = WeakReference(callback)
                val connection = environment.connection
                connection.setListener(ChannelsInvitationCallback(this, ref, connection))

                // Joins non-empty names with commas; for example, ["a", "b"] becomes a,b, which
                // Uri.encode turns into a%2Cb.
                val sb = StringBuilder()
                for (channel in channels) {
                    if (!Strings.isEmpty(channel)) {
                        if (sb.isNotEmpty()) {
                            sb.append(",")
                        }
                        sb.append(channel)
                    }
                }
                // With no usable name, the query parameter is sent empty.
                val prefix = if (!Strings.isEmpty(sb.toString())) {
                    "http://i.service.example/channels-names?channels=" + Uri.encode(sb.toString())
                } else
                    "http://i.service.example/channels-names?channels="
                logger.setTag("accept channels connections")
                connection.getAsync(prefix, null, true, true, null)
            }
            // Cleared right after the request is issued, before any reply arrives.
            pendingChannelConnections.clear()
        }
    }
}
