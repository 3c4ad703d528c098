/*
 * Shows in-app toasts for incoming alerts, texts, images, locations, audio and ad hoc events. Each
 * notify method drops a null contact and picks a channel or direct format key. It builds a sender
 * label from a user name and, for channels, a label for the channel itself. showToast puts the
 * text and labels into the localized format, then posts the toast to the UI thread, cancelling any
 * earlier toast first.
 */
package com.seldezo.ui;

import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import app.collections.StringHelper;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.Channel;
import app.contacts.Group;
import shared.common.model.contacts.GroupLabel;
import shared.common.model.contacts.UserLabel;
import lib.core.util.StringCompare;
import shared.text.format.labels.LabelBuilder;

public class NotificationAlerts {
	/**
	 * Last toast shown, touched only inside the UI-thread runnable; it is replaced each time, so
	 * at most one of these toasts stays up.
	 */
	private Toast toast;
	
	private String buildContactLabel(ContactItem contact) {
		ClientSession session = AppServices.getSession();
		// Without a session no label is built, so the caller gets null.
		if (session == null) {
			return null;
		}
		if (contact instanceof Group) {
			// Groups get a label composed from the account and contact list; other items use their
			// display name.
			return LabelBuilder.build(new GroupLabel((Group)contact, session.getAccount(), session.getContacts(), AppServices.getStrings()));
		}
		return contact.getDisplayName();
	}
	
	private String buildUserLabel(String userName) {
		ClientSession session = AppServices.getSession();
		if (session == null || StringHelper.isEmpty(userName)) {
			return null;
		}
		return LabelBuilder.build(new UserLabel(session.getContacts(), userName, session.getAccount(), AppServices.getStrings(), null));
	}
	
	private void showToast(String formatString, String messageValue, String senderValue, String contactValue) {
		// A null message becomes empty, so %text% is removed rather than left in. The text is
		// built before posting, on the caller's thread.
		final SpannableStringBuilder string = UiUtils.buildSpannable(StringCompare.replace(AppServices.getStrings().get(formatString), "%text%", messageValue == null ? "" : messageValue), senderValue, contactValue);
		AppServices.getThreads().runOnUi(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(AppServices.getContext(), string, Toast.LENGTH_LONG);
				toast.show();
			}
		}, 0);	
	}
	
	public void notifyAlert(ContactItem contact, ChannelUser user, String alertText) {
		if (contact == null) {
			return;
		}
		if (StringHelper.isEmpty(alertText)) {
			// An alert without text is dropped for silent contacts; others get the default alert
			// wording.
			if (contact.isSilent()) {
				return;
			}
			alertText = AppServices.getStrings().get("default_call_alert_text");
		}
		if (contact instanceof Channel) {
			// Channel alerts name the sending user when known; a direct alert's sender is the
			// contact itself, with no channel label.
			showToast("notification_received_channel_alert", alertText, user != null ? buildUserLabel(user.getName()) : null, buildContactLabel((Channel)contact));
		}
		else {
			showToast("notification_received_alert", alertText, buildUserLabel(contact.getName()), null);
		}
	}
	
	public void notifyText(ContactItem contact, ChannelUser user, String text) {
		if (contact == null) {
			return;
		}
		// A text with no content shows nothing at all.
		if (StringHelper.isEmpty(text)) {
			return;
		}
		if (contact instanceof Channel) {
			showToast("notification_received_channel_text", text, user != null ? buildUserLabel(user.getName()) : null, buildContactLabel((Channel)contact));
		}
		else {
			showToast("notification_received_text", text, buildUserLabel(contact.getName()), null);
		}
	}
	
	public void notifyImage(ContactItem contact, ChannelUser user) {
		if (contact == null) {
			return;
		}
		if (contact instanceof Channel) {
			showToast("notification_received_channel_image", null, user == null ? null : buildUserLabel(user.getName()), buildContactLabel((Channel)contact));
		}
		else {
			showToast("notification_received_image", null, buildUserLabel(contact.getName()), null);
		}
	}
	
	public void notifyLocation(ContactItem contact, ChannelUser user, String text) {
		if (contact == null) {
			return;
		}
		if (StringHelper.isEmpty(text)) {
			// Empty location text falls back to the default send-location wording.
			text = AppServices.getStrings().get("send_location_default");
		}
		if (contact instanceof Channel) {
			showToast("notification_received_channel_location", text, user != null ? buildUserLabel(user.getName()) : null, buildContactLabel((Channel)contact));
		}
		else {
			showToast("notification_received_location", text, buildUserLabel(contact.getName()), null);
		}
	}
	
	public void notifyAudio(ContactItem contact, ChannelUser user) {
		if (contact == null) {
			return;
		}
		if (contact instanceof Channel) {
			showToast("notification_received_channel_audio", null, user == null ? null : buildUserLabel(user.getName()), buildContactLabel((Channel)contact));
		}
		else {
			showToast("notification_received_audio", null, buildUserLabel(contact.getName()), null);
		}
	}
	
	public void notifyAdhoc(ContactItem contact, String adhocName) {
		if (contact == null) {
			return;
		}
		// Ad hoc notices have no channel branch: the ad hoc name is the sender and the contact
		// label is built for any item type.
		showToast("notification_received_adhoc", null, buildUserLabel(adhocName), buildContactLabel(contact));
	}
}
