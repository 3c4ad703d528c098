/*
 * Handles the result of sending a receipt for a history item. The result is applied only when the
 * session still uses the same message store and account. The work is posted to the session thread,
 * where the contact's recents entry and the item's receipt state are updated, or the item is
 * queued for a retry.
 */
package com.seldezo.client.core;

import app.contacts.ContactItem;
import app.history.HistoryItem;
import app.history.MessageHistory;

import com.seldezo.platform.TimeUtils;

class NotifyCallback extends ReceiptSenderTask {
	
	NotifyCallback(ClientSession owner, ClientSession session, MessageHistory mh, String to) {
		super(session);
		client = owner;
		history = mh;
		this.to = to;
	}
	
	final ClientSession client;
	final MessageHistory history;
	final String to;
	
	@Override
	protected void onReceiptSent(boolean success, ContactItem c, final HistoryItem hi, String errorCode) {
		// Drops the result when there is no item, or when the session has switched to another
		// store or account since the receipt was sent.
		if ((hi == null) || (history != client.messageStore) || (!to.equals(client.getAccountId()))) {
			return;
		}
		
		final ClientSession owner = client;
		final MessageHistory mh = this.history;
		final String to = this.to;
		final String error = errorCode;
		final ContactItem co = c;
		client.runOnSession(new Runnable() {
			@Override
			public void run() {
				// Checked again because the session can change between posting this runnable and
				// running it.
				if ((mh == owner.messageStore) && (to.equals(owner.getAccountId()))) {
					
					boolean fullInbox = false;
					int t = hi.getKindCode();
					String itemId = hi.getId();
					// Kind 8 items are logged by their description instead of their id.
					String itemRef = t == 8 ? hi.getDescription() : itemId;
					
					ContactItem ci = owner.contacts.findNextByRef(co);
					// With no receiving contact the item gets state 1. A successful notify gives
					// state 3, both with the current device time.
					if (ci == null || !ci.canReceive()) {
						// No contact, or contact can't receive messages.
						ClientSession.logReceipt(owner, hi.getKindCode(), itemRef, "failed (contact not found)", true, true);
						long deliveredTime = TimeUtils.getDeviceTimeBase();
						owner.recentsStore.checkEntry(co, itemId, 1, deliveredTime);
						mh.setItemReceiptState(hi, 1, deliveredTime);
					} else if (success) {
						// Successfully notified.
						ClientSession.logReceipt(owner, hi.getKindCode(), itemRef, "notified", true, false);
						long deliveredTime = TimeUtils.getDeviceTimeBase();
						owner.recentsStore.checkEntry(ci, itemId, 3, deliveredTime);
						mh.setItemReceiptState(hi, 3, deliveredTime);
					} else {
						// Notification failed.
						ClientSession.logReceipt(owner, hi.getKindCode(), itemRef, "failed to notify", true, true);

						if (error == null) {
							fullInbox = false;
						} else {
							// Only the error text "inbox full" counts as a full inbox. In that
							// case the contact is marked restricted instead of the item being
							// flagged as failed.
							fullInbox = error.equals("inbox full");
						}

						if (!fullInbox) {
							owner.recentsStore.setFlag(ci, itemId, owner.isLoginPending());
							mh.setItemReceiptFailed(hi, owner.isLoginPending());
						} else {
							ci.markRestricted();
						}

						// Queued for resending only while a login is pending, and only if the
						// inbox was full or the contact needs an acknowledgement.
						if (owner.isLoginPending() && (fullInbox || ci.needsAck())) {
							ci.addToPending(hi);
						}
					}
				}
			}
		});
		
	}

}
