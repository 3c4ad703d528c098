package com.seldezo.ui;

import android.content.DialogInterface;

import com.seldezo.client.core.ClientSession;

import app.contacts.Contact;
import app.contacts.AdhocConversation;

public final class ContactNameSaveListener implements DialogInterface.OnClickListener {
	public final ClientSession client;
	public final ClearButtonEditText input;
	public final int mode;
	public final Contact contact;
	public final DialogBuilder dialog;
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ClientSession client = this.client;
		ClearButtonEditText input = this.input;
		int mode = this.mode;
		Contact contact = this.contact;
		DialogBuilder b = this.dialog;
		// When disconnected, nothing is saved and the dialog stays open.
		if (client.isConnected()) {
			String text = ListViewHelper.getText(input);
			// Modes 0 and 1 are applied on the client's post queue with the contact name, where
			// null becomes an empty string. Any other mode treats the contact as an AdhocConversation
			// and applies the text through the contact editor.
			if ((mode == 0) || (mode == 1)) {
				String name = contact.getName();
				if (name == null) {
					name = "";
				}
				// The lambda needs an effectively final copy of the name.
				final String target = name;
				client.post(() -> client.applyContactText(mode, target, text));
			} else {
				AdhocConversation status = (AdhocConversation) contact;
				client.getContactEditor().apply(status, text);
			}
			KeyboardUtils.hideKeyboard(b.alertDialog);
			b.dismiss();
		}
	}
	public ContactNameSaveListener(
		ClientSession client,
		ClearButtonEditText input,
		int mode,
		Contact contact,
		DialogBuilder dialog
	) {
		this.client = client;
		this.input = input;
		this.mode = mode;
		this.contact = contact;
		this.dialog = dialog;
	}
}
