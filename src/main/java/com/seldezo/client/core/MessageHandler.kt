/*
 * Leaves, renames and creates adhoc conversations and adds users to them; adding and creating also
 * take a client-event listener.
 */
package com.seldezo.client.core

import app.contacts.AdhocConversation

interface MessageHandler {
    fun leave(conversation: AdhocConversation?)

    fun rename(conversation: AdhocConversation?, text: String?)

    fun addUsers(listener: ClientEvents.Listener?, conversation: AdhocConversation?, names: Array<String>?)

    fun create(listener: ClientEvents.Listener?, names: Array<String>?, text: String?)
}
