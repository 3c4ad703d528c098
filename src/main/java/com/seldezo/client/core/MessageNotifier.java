/*
 * Handles the outcome of a receipt send by recording the result for the contact in the recents
 * store and the message history. It first checks that the session still has the same message store
 * and account. The work then moves onto the session through runOnSession, and the same check is
 * repeated there because the store or account may change before the queued code runs.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.history.MessageHistory;

import com.seldezo.platform.TimeUtils;

class MessageNotifier extends ReceiptSenderTask {
    /**
     * Session whose state is compared and updated; the session passed to the superclass is a
     * separate argument.
     */
    final ClientSession client2;
    final MessageHistory listener;
    final String userId;
    final int requestId;
    final String action;
    final boolean requested;
    final String reason;

    MessageNotifier(ClientSession client2, ClientSession client, MessageHistory listener, String userId, int requestId, String action, boolean requested, String reason) {
        super(client);
        this.client2 = client2;
        this.listener = listener;
        this.userId = userId;
        this.requestId = requestId;
        this.action = action;
        this.requested = requested;
        this.reason = reason;
    }

    @Override
    protected void onReceiptSent(boolean ok, ContactItem contact, HistoryItem item, String error) {
        // Quick exit on the calling thread when the store or account has already changed, so
        // nothing is queued.
        if ((listener != client2.messageStore) || (!userId.equals(client2.getAccountId()))) {
            return;
        }
        client2.runOnSession(() -> {
            // Канал не изменился
            if ((listener != client2.messageStore) || (!userId.equals(client2.getAccountId()))) {
                return;
            }

            // Поиск контакта
            ContactItem actualContact = client2.contacts.findNextByRef(contact);
            // A missing or non-receiving contact counts as failed; checkEntry gets the original
            // contact here because actualContact may be null.
            if ((actualContact == null) || (!actualContact.canReceive())) {
                ClientSession.logReceipt(client2, requestId, action, "failed (contact not found)", requested, true);
                long targetTimeBase = TimeUtils.getDeviceTimeBase();
                client2.recentsStore.checkEntry(contact, reason, 1, targetTimeBase);
                // listener can be null when the session's store is also null, since the identity
                // check then passes.
                if ((listener != null) && (item != null))
                    listener.updateStatus(item, 1, targetTimeBase);
                return;
            }

            // Сообщение отправлено
            if (ok) {
                ClientSession.logReceipt(client2, requestId, action, "notified", requested, false);
                long targetTimeBase = TimeUtils.getDeviceTimeBase();
                client2.recentsStore.checkEntry(actualContact, reason, 3, targetTimeBase);
                if ((listener != null) && (item != null))
                    listener.updateStatus(item, 3, targetTimeBase);
                return;
            }

            // Если отправить не удалось
            ClientSession.logReceipt(client2, requestId, action, "failed to notify", requested, true);
            // On failure, both the recents flag and the history mark take whether a login is
            // pending. Only while a login is pending, and only for contacts that need an ack, is
            // the item added to the contact's pending items.
            client2.recentsStore.setFlag(actualContact, reason, client2.isLoginPending());
            if ((listener != null) && (item != null)) {
                listener.markFailed(item, client2.isLoginPending());
                if (client2.isLoginPending() && actualContact.needsAck())
                    actualContact.addToPending(item);
            }
        });
    }

}
