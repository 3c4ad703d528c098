/*
 * Adapts a ContactDetailsView to the HistoryPanel contract by forwarding each query and action to
 * the owner or its activity. setEnabled and isActive share one signal, the contact view's
 * visibility: enabling hides it, and the panel reads as active exactly while it is GONE.
 */
package com.seldezo.ui;

import android.app.Dialog;
import android.view.View;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

import com.seldezo.client.core.ViewMode;

class ContentViewHost extends HistoryPanel {
	ContentViewHost(ContactDetailsView owner, App app) {
		super(app);
		this.owner = owner;
	}

	final ContactDetailsView owner;

	@Override
	public void setEnabled(boolean enabled) {
		owner.contactView.setVisibility(!enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isVisible() {
		return owner.active;
	}

	@Override
	public void updateEmergency() {
		owner.updateEmergencyUi();
	}

	@Override
	public boolean isActive() {
		// A missing contact view reads as inactive.
		return (owner.contactView != null) && (owner.contactView.getVisibility() == View.GONE);
	}

	@Override
	public ChannelUser getDisplayItem() {
		return owner.getDisplayUser();
	}

	@Override
	public void clear() {
		boolean active = owner.active;
		owner.setContactMenuVisible(false, active);
		owner.setTabVisible(false, active);
	}

	@Override
	public void update() {
		owner.refresh();
	}

	@Override
	public String getTitle() {
		return owner.getTitleText();
	}

	@Override
	public boolean isSelected() {
		return owner.active && owner.historyVisible && (owner.getViewMode() == ViewMode.HISTORY);
	}

	@Override
	public ContactItem getSession() {
		return owner.contact;
	}

	@Override
	public void showDialog(Dialog dialog) {
		owner.showDialog(dialog);
	}

	@Override
	public void hideDialog(Dialog dialog) {
		// Refreshes the owner, then records the dialog on the activity when one exists.
		owner.refresh();
		if (owner.activity != null)
			owner.activity.dialog = dialog;
	}

	@Override
	public int getCount() {
		// Zero while inactive; when active, owner.activity must be non-null.
		return (owner.active ? owner.activity.getPanelHeight() : 0);
	}

	@Override
	public boolean onContactAction(ContactItem contact, int itemId, String subchannel, ChannelUser user) {
		// Assumes owner.activity is non-null, unlike hideDialog, which checks it.
		return owner.activity.onContactAction(contact, itemId, subchannel, user);
	}

	@Override
	public void refreshOptionsMenu() {
		owner.activity.refreshOptionsMenu();
	}
}
