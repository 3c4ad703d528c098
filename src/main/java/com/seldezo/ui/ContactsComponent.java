package com.seldezo.ui;

import com.seldezo.client.core.ClientSession;

/**
 * The contacts part of the app for one client session. ContactsCheckFunction reads its session to
 * tell whether contacts can be used (unrestricted, signed in, contacts enabled in the config).
 */
public final class ContactsComponent {
	final ClientSession session;

	public ContactsComponent(ClientSession session) {
		this.session = session;
	}
}
