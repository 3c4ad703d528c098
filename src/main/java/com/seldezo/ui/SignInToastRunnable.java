/*
 * Runnable that shows a toast on the activity: the toast_image_send_sign_in string with %name%
 * replaced by the contact's display name from UiUtils.
 */
package com.seldezo.ui;

import com.seldezo.platform.AppServices;

import app.contacts.Contact;

public final class SignInToastRunnable implements Runnable {
	public final SeldezoActivity activity;
	public final Contact contact;
	@Override
	public final void run() {
		SeldezoActivityBase a = this.activity;
		Contact c = this.contact;
		String user = UiUtils.getDisplayName(c);
		String text = AppServices.getStrings().get("toast_image_send_sign_in").replace("%name%", user);
		a.showToast(text);
	}
	public SignInToastRunnable(SeldezoActivity activity, Contact contact) {
		this.activity = activity;
		this.contact = contact;
	}
}
