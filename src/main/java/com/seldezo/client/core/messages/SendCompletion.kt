/*
 * Runs as an Action that reports a contact's state to a StateListener through exactly one
 * onStateChanged call. Checks go in order: a logged-in client gives (true, false), and a contact
 * whose type is not 0, missing history or loaded history gives (false, false). Otherwise an item
 * visible for the priority gives (true, false), and anything left gives (false, true).
 */
package com.seldezo.client.core.messages

import app.collections.Action
import app.contacts.ContactItem

class SendCompletion internal constructor(
    private val parent: NotificationSession,
    private val callback: StateListener,
    private val contact: ContactItem,
    private val priority: Int,
) : Action {

    override fun run() {
        val history = parent.historyStore
        val client = parent.client

        when {
            client.isLoggedIn() -> {
                callback.onStateChanged(true, false)

            }

            contact.type != 0 || history == null || history.isLoaded() -> {
                callback.onStateChanged(false, false)
            }

            history.isItemVisible(1, contact, priority) -> {
                callback.onStateChanged(true, false)
            }

            else -> {
                callback.onStateChanged(false, true)
            }
        }
    }


}
