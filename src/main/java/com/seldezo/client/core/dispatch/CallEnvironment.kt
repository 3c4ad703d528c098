/*
 * Services the dispatch handlers need: alerts, call loading, contacts, a background scheduler and
 * a hook to publish a changed channel.
 */
package com.seldezo.client.core.dispatch

import app.contacts.Channel
import app.contacts.ContactList
import com.seldezo.client.core.Alerter
import com.seldezo.client.core.Dispatcher

interface CallEnvironment {
    val alerter: Alerter
    val callLoader: CallLoader
    val contactList: ContactList
    val backgroundRunner: Dispatcher
    fun updateChannel(channel: Channel)
}
