/*
 * Context menu for a user seen in a chat. getCount rebuilds the list of action ids from the live
 * session and the selected channel's rights. bindView turns each id into a label, an icon and an
 * optional timed button, and onItemClick sends the id to the owning ChatScreen. onStart registers
 * an event listener that rebuilds the list when contacts, channel users or session state change.
 * onStop releases the dialog and unregisters that listener, so the two must be paired.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.ChannelUserEvent;
import com.seldezo.client.core.events.PendingEvent;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;

import app.contacts.Channel;
import app.contacts.Contact;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;
import app.collections.Counter;
import com.seldezo.client.core.AppLog;

import java.util.ArrayList;

import net.beltator.R;

class ContactMenuAdapter extends DialogHolder {

	final ChatScreen owner;
	/**
	 * Menu ids in display order, each wrapped in a Counter and read back with getCount(); refilled
	 * on every getCount call.
	 */
	final ArrayList<Counter> items;
	final Contact contact;
	/**
	 * Position the menu was opened for; the timed block and gag button listeners get this, not the
	 * row index.
	 */
	final int position;
	final MainActivity activity;

	ContactMenuAdapter(ChatScreen owner, boolean capitalizeTitle, boolean separateTitles, ArrayList<Counter> items, Contact contact, int position, MainActivity activity) {
		super(capitalizeTitle, separateTitles);
		this.owner = owner;
		this.items = items;
		this.contact = contact;
		this.position = position;
		this.activity = activity;
	}

	/**
	 * Created in onStart and cleared in onStop; null while the dialog is not shown.
	 */
	private EventListener listener;

	@Override
	public int getCount() {
		// Cleared first so repeated calls never duplicate rows; with no session the menu stays
		// empty.
		items.clear();
		ClientSession session = AppServices.getSession();
		if (session == null)
			return 0;

		// A stranger gets an add option only when the session is unrestricted, adding users is
		// allowed in config and the session is online; a known contact gets open talk instead.
		if (session.getContacts().find(contact) == null) {
			if (!session.isRestricted() && (Boolean) AppServices.getConfig().getAllowAddUsers().getValue() && session.isOnline()) {
				AppLog.addItem(R.id.menu_add_to_contacts, items);
			}
		}
		else {
			AppLog.addItem(R.id.menu_open_talk, items);
		}


		if (session.isOnline() && owner.selectedContact != null) {
			// Type 1 is the one type cast to Channel for moderation rows.
			int contactType = owner.selectedContact.getType();
			if (!session.isRestricted() && contactType == 1) {
				Channel channel = ((Channel) owner.selectedContact);
				if (channel.canManageUsers()) {
					String name = contact.getName();
					// Names here go by the calls: admin holds the owner check, ownr the
					// administrator check and mode the moderator check.
					boolean admin = channel.isOwnerName(name);
					boolean ownr = channel.isAdministrator(name);
					boolean mode = channel.isModerator(name);
					// Moderation rows only target plain members. For example, on a channel where
					// trust can be managed, a member with a channel session gets block, gag or
					// ungag, kick, then add or remove trust, in that order.
					if (!mode && !ownr && !admin) {
						AppLog.addItem(R.id.menu_block_user, items);
						items.add(new Counter(channel.isMuted(contact.getName()) ? R.id.menu_rem_gag : R.id.menu_add_gag));
						if (channel.getSession(contact.getName()) != null) {
							AppLog.addItem(R.id.menu_kick_user, items);
						}
						if (channel.canManageTrust()) {
							items.add(new Counter(channel.isTalker(contact.getName()) ? R.id.menu_rem_trust : R.id.menu_add_trust));
						}
					}
					// The moderator toggle is hidden for owners and administrators; the
					// administrator toggle below shows for anyone once admins can be managed.
					if (!admin && !ownr && channel.canManageModerators()) {
						items.add(new Counter(mode ? R.id.menu_rem_moder : R.id.menu_add_moder));
					}
					if (channel.canManageAdmins()) {
						items.add(new Counter(ownr ? R.id.menu_rem_admin : R.id.menu_add_admin));
					}
				} else {
					// Without user-management rights, report is the only channel action offered.
					AppLog.addItem(R.id.menu_report_user, items);
				}
			}

			// Local mute applies to any selected channel, whatever the rights above, but only
			// while online and when muting is not disabled.
			if (owner.selectedContact instanceof Channel && !session.isMuteDisabled()) {
				items.add(new Counter(session.isUserMuted(contact.getName()) ? R.id.menu_unmute_user : R.id.menu_mute_user));
			}
		}
		
		return items.size();
	}
	
	@Override
	public boolean isItemEnabled(int position) {
		return true;
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// Taps are ignored while the owner's client is not ready.
		if (!owner.client.isReady())
			return;
		
		// Ids come from the list built by the last getCount, so a tap after a refresh acts on the
		// current list.
		if (position >= 0 && position < items.size()) {
			int id = items.get(position).getCount();
			if (id == R.id.menu_add_to_contacts) {
				ChatScreen.addToContacts(owner, contact.getName());
			}
			else if (id == R.id.menu_open_talk) {
				activity.showContact(contact, null, null, ChatScreen.Mode.NORMAL);
			}
			else if (id == R.id.menu_block_user) {
				owner.blockUser(contact.getName(), 0L);
			}
			else if (id == R.id.menu_add_gag) {
				owner.gagUser(contact.getName(), 0L);
			}
			else if (id == R.id.menu_rem_gag) {
				owner.ungagUser(contact.getName());
			}
			else if (id == R.id.menu_kick_user) {
				owner.kickUser(contact.getName());
			}
			else if (id == R.id.menu_add_trust) {
				owner.addTrusted(contact.getName());
			}
			else if (id == R.id.menu_rem_trust) {
				ChatScreen.removeTrusted(owner, contact.getName());
			}
			else if (id == R.id.menu_add_moder) {
				ChatScreen.addModerator(owner, contact.getName());
			}
			else if (id == R.id.menu_rem_moder) {
				ChatScreen.removeModerator(owner, contact.getName());
			}
			else if (id == R.id.menu_add_admin) {
				ChatScreen.addAdmin(owner, contact.getName());
			}
			else if (id == R.id.menu_rem_admin) {
				ChatScreen.removeAdmin(owner, contact.getName());
			}
			else if (id == R.id.menu_report_user) {
				ChatScreen.reportUser(owner, contact.getName());
			}
			else if (id == R.id.menu_mute_user) {
				ChatScreen.muteUser(owner, contact.getName());
			}
			else if (id == R.id.menu_unmute_user) {
				ChatScreen.unmuteUser(owner, contact.getName());
			}
		}
	}
	
	@Override
	public void bindView(View rowView, int position) {
		LocalizedStrings strings = AppServices.getStrings();
		ImageView iconView = (ImageView)rowView.findViewById(R.id.info_icon);
		TextView nameView = (TextView)rowView.findViewById(R.id.name_text);
		View sep = rowView.findViewById(R.id.separator1);
		ImageButton button = (ImageButton)rowView.findViewById(R.id.button1);

		// The defaults leave the row blank, with icon, separator and button hidden, for an
		// out-of-range position.
		String text = null;
		String desc = "";
		View.OnClickListener buttonListener = null;
		String itemIcon = null;
		String buttonIcon = null;
		
		if (position >= 0 && position < items.size()) {
			int id = items.get(position).getCount();
			
			if (id == R.id.menu_add_to_contacts) {
				text = strings.get("menu_add_to_contacts");
				itemIcon = "ic_add_user";
			}
			else if (id == R.id.menu_open_talk) {
				text = strings.get("menu_talk");
				itemIcon = "ic_microphone";
			}
			else if (id == R.id.menu_block_user) {
				text = strings.get("menu_block_user");
				desc = strings.get("block_temp");
				// Only block and gag rows get the side clock button, and their description becomes
				// the row's content description.
				buttonListener = new BlockUserClickListener(this, this.position);
				itemIcon = "ic_block_user";
				buttonIcon = "ic_clock";
			}
			else if (id == R.id.menu_add_gag) {
				text = strings.get("menu_add_gagged");
				desc = strings.get("gag_temp");
				buttonListener = new GagUserClickListener(this, this.position);
				itemIcon = "ic_gag_user";
				buttonIcon = "ic_clock";
			}
			else if (id == R.id.menu_rem_gag) {
				text = strings.get("menu_remove_gagged");
				itemIcon = "ic_ungag_user";
			}
			else if (id == R.id.menu_kick_user) {
				text = strings.get("menu_kick_user");
				itemIcon = "ic_kick_user";
			}
			else if (id == R.id.menu_add_trust) {
				text = strings.get("menu_add_trusted");
				itemIcon = "ic_trust_user";
			}
			else if (id == R.id.menu_rem_trust) {
				text = strings.get("menu_remove_trusted");
				itemIcon = "ic_untrust_user";
			}
			else if (id == R.id.menu_add_moder) {
				text = strings.get("menu_add_moderator");
				itemIcon = "ic_add_moderator";
			}
			else if (id == R.id.menu_rem_moder) {
				text = strings.get("menu_remove_moderator");
				itemIcon = "ic_remove_moderator";
			}
			else if (id == R.id.menu_add_admin) {
				text = strings.get("menu_add_admin");
				itemIcon = "ic_add_administrator";
			}
			else if (id == R.id.menu_rem_admin) {
				text = strings.get("menu_remove_admin");
				itemIcon = "ic_remove_administrator";
			}
			else if (id == R.id.menu_report_user) {
				text = strings.get("menu_report_user");
				itemIcon = "ic_flag";
			}
			else if (id == R.id.menu_mute_user) {
				// Mute labels come from UiUtils with the contact and a flag: true for this mute
				// row, false for the unmute row.
				text = UiUtils.getMuteLabel(contact, true);
				itemIcon = "ic_mute_contact";
			}
			else if (id == R.id.menu_unmute_user) {
				text = UiUtils.getMuteLabel(contact, false);
				itemIcon = "ic_speaker_audio";
			}
		}
		
		nameView.setText(text);
		nameView.setContentDescription(desc);
		iconView.setVisibility(itemIcon != null ? View.VISIBLE : View.GONE);
		IconFactory.setIcon(iconView, itemIcon);
		
		// Separator and button share visibility with the listener, so rows without a timed action
		// show neither.
		sep.setVisibility(buttonListener != null ? View.VISIBLE : View.GONE);
		button.setVisibility(buttonListener != null ? View.VISIBLE : View.GONE);
		button.setOnClickListener(buttonListener);
		// Keeping the button unfocusable lets the row itself still receive list item clicks.
		button.setFocusable(false);
		IconFactory.setIcon(button, buttonIcon);

		iconView.setEnabled(true);
		rowView.setEnabled(true);
	}
	
	@Override
	public void onStop() {
		// Hands the dialog back to the owner and unregisters the listener, so no event refreshes a
		// closed menu.
		owner.releaseDialog(dialog);
		SeldezoBaseApplication.removeListener(listener);
		listener = null;
	}
	
	@Override
	public void onStart() {
		listener = new EventListener() {
			@Override
			public void onEvent(AppEvent event) {
				switch (event.getId()) {
					// Ids 0 to 2 reload the owner's contacts before refreshing the items.
					case 0:
					case 1:
					case 2:
					{
						owner.reloadContacts();
						ContactMenuAdapter.this.refreshItems();
						break;
					}
					case 7:
					{
						// Id 7 is cast to PendingEvent and refreshes only when it concerns the
						// selected contact.
						if (owner.selectedContact != null && ((PendingEvent)event).concerns(owner.selectedContact)) {
							ContactMenuAdapter.this.refreshItems();
						}
						break;
					}
					case 50:
					{
						// Id 50 is cast to ChannelUserEvent and refreshes only when the selected
						// contact is a type 1 channel and isNamed matches the event's user name.
						if (owner.selectedContact != null && owner.selectedContact.getType() == 1 && owner.selectedContact.isNamed(((ChannelUserEvent) event).getUserName())) {
							ContactMenuAdapter.this.refreshItems();
						}
						break;
					}
					case 21:
					case 23:
					case 24:
					case 54:
					case 100:
					{
						ContactMenuAdapter.this.refreshItems();
						break;
					}
					// Id 22 also updates the owner's status after refreshing.
					case 22:{
						ContactMenuAdapter.this.refreshItems();
						owner.updateStatus();
						break;
					}
				}
			}

			@Override
			public void onSpeakerChanged(boolean z) {
				EventListeners.onSpeakerChanged(this, z);
			}

			@Override
			public void onResumeAfter() {
				EventListeners.onResumeAfter(this);
			}

			@Override
			public void onPttReleaseDelayed() {
				EventListeners.onPttReleaseDelayed(this);
			}

			@Override
			public void refreshView() {
				EventListeners.refreshView(this);
			}

			@Override
			public void refreshAll() {
				EventListeners.refreshAll(this);
			}

			@Override
			public void onSettingsChanged(String s) {
				EventListeners.onSettingsChanged(this, s);
			}
		};
		// Registered only once the dialog starts; onStop undoes this.
		SeldezoBaseApplication.addListener(listener);
	}
}
