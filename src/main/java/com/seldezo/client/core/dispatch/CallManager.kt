/*
 * Bridges the client session to the dispatch handlers by supplying the CallEnvironment services
 * from the session and reacting to UI events. It keeps its own snapshot of the contacts that are
 * channels with dispatch info. That snapshot is rebuilt from the session's contact list on certain
 * events and on update. It is used to reload calls or to republish channels whose changed flag was
 * set, and publishing means sending the channel's contact status through the session.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel
import app.contacts.ContactList
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.events.ContactsEvent
import com.seldezo.client.core.events.Event
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PowerManagerImpl
import com.seldezo.ui.UiEventListener

class CallManager(private val client: ClientSession): CallEnvironment, UiEventListener {

    override val alerter: Alerter get() = client.alerter
    override val contactList: ContactList get() = client.contactList
    /**
     * This is read from the power manager on every access, not stored.
     */
    override val backgroundRunner: Dispatcher get() = PowerManagerImpl.get().backgroundRunner

    override val callLoader: CallLoader = NetworkCallLoader(client)

    /**
     * It collects under the contact list's lock and then swaps the snapshot under its own lock, so
     * the two locks are never held together.
     */
    private fun refreshChannels() {
        val all = client.contactList.contacts
        val channels = mutableListOf<Channel>().apply {
            synchronized(all) {
                for (index in 0 until all.size) {
                    val channel = all.get(index) as? Channel ?: continue
                    if (channel.dispatchInfo == null) { continue }
                    add(channel)
                }
            }
        }

        synchronized(dispatchChannels) {
            AppGlobals.getFileStore().warn("(DISPATCH) Updated dispatch channels, there are ${channels.size} dispatch channels")
            dispatchChannels.clear()
            dispatchChannels.addAll(channels)
        }
    }

    private val dispatchChannels = mutableListOf<Channel>()

    override fun onEvent(event: Event) {
        when (event.type) {
            7 -> {
                // For type 7, only partial contacts events rebuild the snapshot; type 1 always
                // rebuilds it.
                if ((event as? ContactsEvent)?.isPartial() == true) {
                    refreshChannels()
                }
            }
            1 -> {
                refreshChannels()
            }
            25 -> {
                val messageManager = client.messageManager
                val active = messageManager.activeMessage

                // An alerted active message sent by a channel marks that channel changed, so its
                // activeCall reports the broadcast placeholder, and republishes it. Otherwise
                // every dispatch channel whose flag was set is cleared and republished once.
                if (active?.isAlerted() == true) {
                    if (active.isAlerted() == true) {
                        val sender = active.getUser()
                        val channel = sender as? Channel
                        channel?.dispatchInfo?.markChanged()
                        channel?.apply(this::updateChannel)
                    }
                } else {
                    // This iterates a copy, so the snapshot lock is not held while statuses are
                    // sent.
                    for (channel in synchronized(dispatchChannels) { dispatchChannels.toList() }) {
                        val profile = channel.dispatchInfo
                        if (profile?.consumeChanged() == true) { updateChannel(channel) }
                    }
                }
            }
            158 -> {
                AppGlobals.getFileStore().warn("(DISPATCH) Updating dispatch calls for all channels")
                // Each channel in the snapshot gets its own load request.
                synchronized(dispatchChannels) { dispatchChannels.toList() }.forEach { callLoader.loadCalls(it) }
            }
        }
    }

    override fun updateChannel(channel: Channel) {
        client.sendContactStatus(true, channel)
    }

    /**
     * The account's contacts changed (the service calls this): the dispatch channels are taken
     * again from the session's contact list.
     */
    fun update(account: Any?, contacts: ContactList) {
        // Both arguments are unused; the snapshot always comes from the session's current
        // contacts.
        refreshChannels()
    }

    /** Dispatch is in use when the contact list has dispatch channels. */
    fun isEnabled(): Boolean = synchronized(dispatchChannels) { dispatchChannels.isNotEmpty() }

    fun findChannel(id: String?): Channel? = synchronized(dispatchChannels) {
        // A null id matches only a channel whose id is null.
        dispatchChannels.firstOrNull { it.getId() == id }
    }

}
