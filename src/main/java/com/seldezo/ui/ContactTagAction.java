package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;
import com.seldezo.core.SelectionSource;

/**
 * Opens the contact of a tagged contact row (ContactTagClickListener) on the main screen's talk
 * page, as a tap on a contacts page row does. The row's contact is looked up again in the
 * session's contact store first: a contact no longer there is not opened.
 */
final class ContactTagAction implements Runnable {
	private final ContactEntry entry;
	private final ClientSession session;

	ContactTagAction(ContactEntry entry, ClientSession session) {
		this.entry = entry;
		this.session = session;
	}

	@Override
	public void run() {
		MainActivity activity = MainActivity.getInstance();
		if ((activity == null) || (session.getContactStore().findNextByRef(entry.getContact()) == null)) {
			return;
		}
		activity.openContact(entry.getContact(), null, null, ChatScreen.Mode.NORMAL, SelectionSource.None);
	}
}
