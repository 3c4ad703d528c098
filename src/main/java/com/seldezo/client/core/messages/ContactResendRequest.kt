/*
 * A receipt-sending task tied to a download task. When the receipt send finishes, it schedules a
 * ResendTask on the host's background runner, unless the history store or session id has changed
 * since the download ran.
 */
package com.seldezo.client.core.messages

import app.contacts.ContactItem
import app.history.HistoryItem
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.ReceiptSenderTask

class ContactResendRequest internal constructor(
    internal val owner: DownloadTask,
    contactReceipt: ContactItem,
    client: ClientSession,
    contact: ContactItem,
    messageType: Int,
    messageState: Int,
    messageId: String?,
    lastSeen: Long,
    notify: Boolean
) : ReceiptSenderTask(client, contact, messageType, messageState, messageId, lastSeen, notify) {
    override fun onReceiptSent(sent: Boolean, contact: ContactItem, data: HistoryItem?, result: String?) {
        val task = owner
        val env = owner.owner.getEnvironment()

        // Identity comparison: a replaced history store means a different session, so the outcome
        // is dropped.
        if (task.session !== env.historyStore) {
            return
        }

        if (task.username != env.sessionId) {
            return
        }

        // Delay 0 queues it at once; `sent` later picks the resend or failure branch.
        owner.owner.getImageEnvironment().backgroundRunner.schedule(ResendTask(this, contact, sent), 0)
    }
}
