/*
 * Runs after a media download ends and settles the pending image message. It first gives up if the
 * history store or session id changed. It then fails the message when the contact is gone or can't
 * receive, saves it on success, and otherwise requests a resend, deletes the message or flags it.
 * On the resend path, ContactResendRequest and ResendTask read this task's fields later to finish
 * the work.
 */
package com.seldezo.client.core.messages

import app.contacts.ContactItem
import app.contacts.ContactList
import app.history.ChatMessage
import app.history.HistoryStore
import com.seldezo.platform.TimeUtils

internal class DownloadTask(
    val owner: ImageMessageSender,
    val session: HistoryStore?,
    val username: String?,
    val contacts: ContactList,
    val contact: ContactItem,
    val result: MediaDownloadHandler,
    val pendingMessage: ChatMessage?,
    val userName: String?,
    val messageId: String?,
    val notify: Boolean,
    val small: Boolean
) : Runnable {
    override fun run() {
        val env = owner.getEnvironment()
        if (session !== env.historyStore) {
            return
        }

        if (username != env.sessionId) {
            return
        }

        val foundContact = contacts.findSameEntry(contact)
        if (foundContact == null || !foundContact.canReceive()) {
            env.sendImage(userName, "failed (contact not found)", notify, true)

            val timestamp = TimeUtils.getDeviceTimeBase()
            // The same timestamp is used for the history entry and the pending item so both views
            // agree.
            env.history.checkEntry(contact, messageId, 1, timestamp)

            val s = session
            val p = pendingMessage

            if (s != null && p != null) {
                s.canDeleteItem(p, 1, timestamp)
            }

            if (notify) {
                env.clearState()
            }

            return
        }

        if (result.isSuccess) {
            // Type 8 is the image type; sendAlert routes 8 to sendImage.
            env.saveMessage(foundContact, pendingMessage, 8, userName, messageId, notify)
            return
        }

        // Example: with small true and error "timeout", the logged text is "failed to download
        // small (timeout)".
        env.sendImage(userName, "failed to download " + (if (small) "small" else "large") + " (" + result.errorMessage + ")", notify, true)

        if (result.isRetryable && env.isLoggedIn) {
            if (foundContact.type == 0) {
                // Only type-0 contacts take the resend path; it returns before clearState, and
                // ResendTask calls clearState once the receipt completes.
                val request = ContactResendRequest(this, foundContact, owner.getImageEnvironment().client, foundContact, 8, 4, userName, TimeUtils.getDeviceTimeBase(), notify)
                request.start(null, null)
                return
            }

            // Retryable but not type 0: the message is removed from both stores instead of being
            // flagged.
            env.history.deleteEntry(foundContact, messageId)

            val s1 = session
            val p1 = pendingMessage
            if (s1 != null && p1 != null) {
                s1.removeItem(p1)
            }
        } else {
            // Not retryable, or logged out: both stores keep the message and flag it -1 under the
            // current login state.
            env.history.setFlagWithValue(foundContact, messageId, env.isLoggedIn, -1)

            val s2 = session
            val p2 = pendingMessage
            if (s2 != null && p2 != null) {
                s2.setItemFlagWithState(p2, env.isLoggedIn, -1)
            }
        }

        if (notify) {
            env.clearState()
        }
    }
}
