package com.seldezo.platform.buttons;

import app.contacts.ContactItem;
import app.contacts.ContactList;
import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

/**
 * A PTT button listed together with the contact it talks to: the contact in the button's first
 * slot for the signed-in user (the button's value store is keyed by the user's id), found on the
 * contact list.
 */
public final class ContactButton {
	public static final Companion Companion = new Companion();

	private final PttButton button;
	private final ContactItem contact;

	public ContactButton(PttButton button, ContactItem contact) {
		this.button = button;
		this.contact = contact;
	}

	public PttButton getButton() {
		return button;
	}

	public ContactItem getContact() {
		return contact;
	}

	public String getId() {
		return button.getId();
	}

	public String getDisplayName() {
		return button.getDisplayName();
	}

	public String getContactName() {
		return contact.getName();
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Null when nobody is signed in, the button has no contact in its first slot, or the
		 * contact is no longer on the list.
		 */
		public ContactButton fromButton(PttButton button, ContactList contacts) {
			if (button == null || contacts == null) {
				return null;
			}
			ClientSession session = AppServices.getSession();
			AccountImpl user = (session != null) ? session.getCurrentUser() : null;
			if (user == null) {
				return null;
			}
			String name = button.getValue(0, user.getId());
			if (name == null) {
				return null;
			}
			ContactItem contact = contacts.findEntry(name);
			return (contact != null) ? new ContactButton(button, contact) : null;
		}
	}
}
