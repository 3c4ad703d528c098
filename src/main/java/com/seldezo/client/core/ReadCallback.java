/*
 * Receives data read back for a stored message batch. On the session thread it then marks the
 * batch failed, leaves it pending, parks it on the contact, or hands it to the message sender.
 * Each stage first checks that the session still uses the message store and account captured at
 * construction. Results that arrive after a store or account switch are therefore dropped.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ContactItem;
import app.history.CacheRecord;
import app.history.DataListener;
import app.history.VoiceHistoryItem;
import app.history.MessageHistory;

import com.seldezo.platform.TimeUtils;

class ReadCallback implements DataListener {
	ReadCallback(ClientSession session, MessageHistory store, String accountKey, ContactItem contact, String path, CacheRecord items) {
		this.session = session;
		this.store = store;
		this.accountKey = accountKey;
		this.contact = contact;
		this.path = path;
		this.items = items;
	}

	@Override
	public void onData(final VoiceHistoryItem item, final byte[] bytes, final int length, final ItemList groups) {
		// Checked here to avoid scheduling work, and checked again inside the task because the
		// store or account may change before it runs.
		if ((store != session.messageStore) || !accountKey.equals(session.getAccountId())) {
			return;
		}

		session.runOnSession(() -> {
			if ((store != session.messageStore) || !accountKey.equals(session.getAccountId())) {
				return;
			}

			// find contact
			ContactItem found = session.contacts.find(contact);
			// A missing or inactive contact records failure code 1 in both the recents store and
			// the message store. An empty read further down records code 5.
			if ((found == null) || !found.isActive()) {
				session.showNotice(path, "failed (contact not found)", true, true);
				long now = TimeUtils.getDeviceTimeBase();
				session.recentsStore.checkEntry(contact, path, 1, now);
				store.markFailed(items, 1, now);
				session.flushDiagnostics();
				return;
			}

			// nothing was read
			if ((groups == null) || groups.empty()) {
				session.showNotice(path, "failed to read data from disk", true, true);
				long now = TimeUtils.getDeviceTimeBase();
				session.recentsStore.checkEntry(contact, path, 5, now);
				store.markFailed(items, 5, now);
				session.flushDiagnostics();
				return;
			}

			// With no login pending, the batch is marked pending instead of failed.
			if (!session.isLoginPending()) {
				session.recentsStore.setFlag(contact, path, false);
				store.markPending(items, false, true);
				return;
			}

			// When the contact has no member list, the items wait on the contact itself.
			if (contact.getMembers() == null) {
				contact.addToPending(items);
				session.flushDiagnostics();
				return;
			}

			session.showNotice(path, "read data from disk", true, false);
			// If send returns false, the batch falls back to pending, flagged with the current
			// login-pending state.
			if (!session.messageSender.send(found, items, bytes, length, groups, () -> {
					if ((store != session.messageStore) || !accountKey.equals(session.getAccountId())) {
						return;
					}
					session.flushDiagnostics();
				})) {
				session.recentsStore.setFlag(contact, path, session.isLoginPending());
				store.markPending(items, session.isLoginPending(), true);
				session.flushDiagnostics();
			}
		});
	}

	@Override
	public boolean accepts(VoiceHistoryItem item) {
		// Accepts items only while the session still uses the captured store and account.
		return (store == session.messageStore) && accountKey.equals(session.getAccountId());
	}

	final ClientSession session;
	final MessageHistory store;
	final String accountKey;
	final ContactItem contact;
	final String path;
	final CacheRecord items;
}
