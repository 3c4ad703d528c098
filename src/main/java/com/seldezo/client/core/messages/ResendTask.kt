/*
 * Finishes a resend request on the background runner. After checking that the history store and
 * session id still match the download task, it removes the image message if a resend was
 * requested, or flags it -1 if the request failed, in both history views. It then logs the outcome
 * as an image alert and clears state when notify is set.
 */
package com.seldezo.client.core.messages

import app.contacts.ContactItem

class ResendTask internal constructor(
    internal val contactResend: ContactResendRequest,
    internal val contact: ContactItem,
    internal val resend: Boolean
) : Runnable {
    override fun run() {
        val task = contactResend.owner
        val env = contactResend.owner.owner.getEnvironment()

        // The guard is repeated because the session may have changed while the receipt was being
        // sent.
        if (task.session !== env.historyStore) {
            return
        }

        if (task.username != env.sessionId) {
            return
        }

        // the contact may no longer be in the list; the lookups below receive it as is
        val foundContact = task.contacts.findNextByRef(contact)
        val sourceItem = env.history.findByKey(foundContact, task.messageId)
        // A missing entry, or one whose transmit value is 1, is left untouched.
        if (sourceItem != null && sourceItem.transmit != 1) {
            if (resend) {
                env.history.deleteEntry(foundContact, task.messageId)
            } else {
                env.history.setFlagWithValue(foundContact, task.messageId, env.isLoggedIn, -1)
            }
        }

        val history = task.session
        val message = task.pendingMessage
        // A pending message whose weight is 1 is likewise left as it is.
        if (history != null && message != null && message.getWeight() != 1) {
            if (resend) {
                history.removeItem(message)
            } else {
                history.setItemFlagWithState(message, env.isLoggedIn, -1)
            }
        }

        if (resend) {
            env.sendAlert(8, task.messageId, "requested a resend", task.notify, false)
        } else {
            // Only the failure outcome is logged at error level.
            env.sendAlert(8, task.messageId, "failed to request a resend", task.notify, true)
        }

        if (task.notify) {
            env.clearState()
        }
    }
}
