/*
 * Shared click listener for views tagged with a ContactEntry; it has the main activity run a
 * ContactTagAction for that entry and the current client session. The click is ignored when the
 * tag is not a ContactEntry, when there is no client session or when no main activity instance
 * exists.
 */
package com.seldezo.ui;

import android.view.View;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;

import com.seldezo.ui.ContactEntry;

/**
 * Contact tag click listener.
 *
 */
public final class ContactTagClickListener implements View.OnClickListener {

	@Override
	public final void onClick(
		View v) {
		Object tag = v.getTag();
		if (!(tag instanceof ContactEntry)) {
			return;
		}
		ContactEntry entry = (ContactEntry)tag;
		ClientSession session = AppServices.getClient();
		if ((session == null) || (entry == null)) {
			return;
		}
		SeldezoActivityBase activity = MainActivity.getInstance();
		if (activity == null) {
			return;
		}
		activity.runAction(new ContactTagAction(entry, session));
	}

	/**
	 * Creates a new contact tag click listener.
	 */
	private ContactTagClickListener() {
	}

	/**
	 * Contact tag click listener.
	 */
	public static final ContactTagClickListener instance = new ContactTagClickListener();
}
