/*
 * Builds and handles the member menu that a ContactDetailsView shows for one contact. getItemCount
 * rebuilds the shared items list of Counter-wrapped menu ids from the network session and the
 * shown channel's state, and onItemBind and onItemClick then read the id at a position to pick an
 * icon and label or an owner action. onEvent calls refreshItems for a set of event types so the
 * list is rebuilt, and closing the dialog reports to owner.onMenuClosed. Block and gag rows also
 * get a clock button that dismisses the dialog and asks owner for a duration.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;

import app.collections.Counter;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.NameEvent;
import com.seldezo.client.core.events.ContactList;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

/**
 * An adapter for channel member popup menu dialog.
 */
class UserMenuAdapter extends MenuDialog {

	/**
	 * Create with show checkmarks and should have checkmarks vars.
	 */
	UserMenuAdapter(ContactDetailsView owner, boolean showCheckmarks, boolean shouldHaveCheckmarks, ArrayList<Counter> items, ContactItem contact, int userIndex) {
		super(showCheckmarks, shouldHaveCheckmarks);
		this.owner = owner;
		this.items = items;
		this.contact = contact;
		this.userIndex = userIndex;
	}

	final ContactDetailsView owner;
	/**
	 * Cleared and refilled in place by getItemCount; each Counter's count holds an R.id menu id,
	 * and bind and click read positions from the list as the last count left it.
	 */
	final ArrayList<Counter> items;
	/**
	 * The member the menu acts on; owner.contact is the contact whose details are shown, and it is
	 * checked for being a channel.
	 */
	final ContactItem contact;
	/**
	 * Passed to owner's block and gag duration pickers from the clock button.
	 */
	final int userIndex;

	/**
	 * Prepare the item view.
	 */
	@Override
	public void onItemBind(View view, int position) {
		MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
		
		View.OnClickListener onButtonClicked = null;
		ImageView iconView = (ImageView)view.findViewById(R.id.info_icon);
		String icon = null;
		TextView nameView = (TextView)view.findViewById(R.id.name_text);
		String name = null;
		// Stays empty except for block and gag rows; it becomes the label's content description.
		String nameDesc = "";
		View separatorView = view.findViewById(R.id.separator1);
		ImageButton buttonView = (ImageButton)view.findViewById(R.id.button1);
		String buttonIcon = null;

		// Prepare.
		if ((position >= 0) && (position < items.size())) {
			Counter id = items.get(position);
			// getCount returns the stored menu id; an id matching no branch leaves name and icon
			// null.
			int itemId = id.getCount();
			if (itemId == R.id.menu_open_talk) {
				icon = "ic_microphone";
				name = deviceInfo.formatName("menu_talk");
			}
			else if (itemId == R.id.menu_add_to_contacts) {
				icon = "ic_add_user";
				name = deviceInfo.formatName("menu_add_to_contacts");
			}
			else if (itemId == R.id.menu_block_user) {
				icon = "ic_block_user";
				name =  deviceInfo.formatName("menu_block_user");
				nameDesc = deviceInfo.formatName("block_temp");
				// Copied into a final local for the anonymous listener, which dismisses the dialog
				// before handing the index to owner.
				final int fUserIndex = userIndex;
				onButtonClicked = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						owner.onSelectBlockDuration(fUserIndex);
					}
				};
				buttonIcon = "ic_clock";
			}
			else if (itemId == R.id.menu_add_gag) {
				icon = "ic_gag_user";
				name = deviceInfo.formatName("menu_add_gagged");
				nameDesc = deviceInfo.formatName("gag_temp");
				final int fUserIndex = userIndex;
				onButtonClicked = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						owner.onSelectGagDuration(fUserIndex);
					}
				};
				buttonIcon = "ic_clock";
			}
			else if (itemId == R.id.menu_rem_gag) {
				icon = "ic_ungag_user";
				name = deviceInfo.formatName("menu_remove_gagged");
			}
			else if (itemId == R.id.menu_kick_user) {
				icon = "ic_kick_user";
				name = deviceInfo.formatName("menu_kick_user");
			}
			else if (itemId == R.id.menu_add_trust) {
				icon = "ic_trust_user";
				name = deviceInfo.formatName("menu_add_trusted");
			}
			else if (itemId == R.id.menu_rem_trust) {
				icon = "ic_untrust_user";
				name = deviceInfo.formatName("menu_remove_trusted");
			}
			else if (itemId == R.id.menu_add_moder) {
				icon =  "ic_add_moderator";
				name = deviceInfo.formatName("menu_add_moderator");
			}
			else if (itemId == R.id.menu_rem_moder) {
				icon = "ic_remove_moderator";
				name = deviceInfo.formatName("menu_remove_moderator");
			}
			else if (itemId == R.id.menu_add_admin) {
				icon = "ic_add_administrator";
				name = deviceInfo.formatName("menu_add_admin");
			}
			else if (itemId == R.id.menu_rem_admin) {
				icon = "ic_remove_administrator";
				name = deviceInfo.formatName("menu_remove_admin");
			}
			else if (itemId == R.id.menu_report_user) {
				icon = "ic_flag";
				name = deviceInfo.formatName("menu_report_user");
			}
			else if (itemId == R.id.menu_mute_user) {
				icon = "ic_mute_contact";
				// Mute labels come from ContactDisplay for the member, with true for mute and
				// false for unmute.
				name = ContactDisplay.getMuteMenuText(contact, true);
			}
			else if (itemId == R.id.menu_unmute_user) {
				icon = "ic_speaker_audio";
				name = ContactDisplay.getMuteMenuText(contact, false);
			}
		}

		// Populate the view.
		nameView.setText(name);
		nameView.setContentDescription(nameDesc);
		iconView.setVisibility((icon != null) ? View.VISIBLE : View.GONE);
		ImageLoaderFacade.applyViewText(iconView, icon);
		// The separator and button are shown only when a listener was set, which happens for block
		// and gag rows; for others setOnClickListener receives null, clearing any listener the
		// button held.
		separatorView.setVisibility((onButtonClicked != null) ? View.VISIBLE : View.GONE);
		buttonView.setVisibility((onButtonClicked != null) ? View.VISIBLE : View.GONE);
		buttonView.setOnClickListener(onButtonClicked);
		buttonView.setFocusable(false);
		ImageLoaderFacade.applyViewText(buttonView, buttonIcon);
		iconView.setEnabled(true);
		view.setEnabled(true);
	}

	/**
	 * Clean up the adapter.
	 */
	@Override
	public void onDismissed() {
		owner.onMenuClosed(dialog);
	}

	/**
	 * Count item views.
	 */
	@Override
	public int getItemCount() {
		// Clearing first makes each call a full rebuild; with no network session the count is 0.
		items.clear();
		ClientSession session = ServiceLocator.getNetwork();
		if (session == null) {
			return items.size();
		}

		// Add contacts.
		if (session.getContactStore().find(contact) == null) {
			// A contact the store doesn't know gets an add row only if offline isn't allowed, the
			// config permits adding and isLoginPending is true; a known contact gets the talk row
			// instead.
			if (!session.isOfflineAllowed() && ServiceLocator.getConfig().getAllowAddContacts().getValue() && session.isLoginPending()) {
				AppLog.addItem(R.id.menu_add_to_contacts, items);
			}
		}
		else {
			AppLog.addItem(R.id.menu_open_talk, items);
		}

		// Channel user management items.
		if (session.isLoginPending() && (owner.contact != null)) {
			// Management rows need isLoginPending and a shown contact; only type 1 is cast to
			// Channel.
			int contactType = owner.contact.getType();
			if (!session.isOfflineAllowed() && (contactType == 1)) {
				Channel channel = (Channel)owner.contact;
				// When isOnline2 is false the only management row is report.
				if (channel.isOnline2()) {
					String otherUserName = contact.getRawName();
					boolean isOwner = channel.isOwnerName(otherUserName);
					boolean isBlocked = channel.isAdminName(otherUserName);
					boolean isTalker = channel.isTalker(otherUserName);
					// Example: a member who is neither owner, admin name nor talker, with a
					// session on a restricted channel, gets block, gag or ungag by isMuted, kick,
					// and trust or untrust by isBannedUser.
					if (!isTalker && !isBlocked && !isOwner) {
						AppLog.addItem(R.id.menu_block_user, items);
						items.add(new Counter(channel.isMuted(contact.getRawName()) ? R.id.menu_rem_gag : R.id.menu_add_gag));
						if (channel.getSession(contact.getRawName()) != null) {
							AppLog.addItem(R.id.menu_kick_user, items);
						}
						if (channel.isRestrictedType()) {
							items.add(new Counter(channel.isBannedUser(contact.getRawName()) ? R.id.menu_rem_trust : R.id.menu_add_trust));
						}
					}
					// The moderator toggle follows isTalker and needs a non-owner, non-admin
					// member on a selected channel; the admin toggle follows isAdminName whenever
					// the channel is active, owners included.
					if (!isOwner && !isBlocked && channel.isSelected()) {
						items.add(new Counter(isTalker ? R.id.menu_rem_moder : R.id.menu_add_moder));
					}
					if (channel.isChannelActive()) {
						items.add(new Counter(isBlocked ? R.id.menu_rem_admin : R.id.menu_add_admin));
					}
				}
				else {
					AppLog.addItem(R.id.menu_report_user, items);
				}
			}

			// Any Channel as shown contact gets a mute toggle unless recording is enabled, chosen
			// by whether the session has the member as a contact.
			if ((owner.contact instanceof Channel) && !session.isRecordingEnabled()) {
				items.add(new Counter(session.hasContact(contact.getRawName()) ? R.id.menu_unmute_user : R.id.menu_mute_user));
			}
		}

		return items.size();
	}

	/**
	 * Process list item click on the item view.
	 */
	@Override
	public void onItemClick(View view, int position) {
		// Clicks are ignored while not signed in.
		if (!SeldezoBase.getInstance().getClient().isSignedIn()) {
			return;
		}

		// Process item.
		if ((position >= 0) && (position < items.size())) {
			Counter id = items.get(position);
			int itemId = id.getCount();
			if (itemId == R.id.menu_open_talk) {
				owner.talkOpener.openContact(contact, null, null, MessageListMode.NORMAL);
			}
			else if (itemId == R.id.menu_add_to_contacts) {
				owner.addContact(contact.getRawName());
			}
			else if (itemId == R.id.menu_block_user) {
				// The row click passes 0L, while the clock button goes through
				// onSelectBlockDuration with userIndex.
				owner.onBlockChannelUser(contact.getRawName(), 0L);  // Will prompt with a configurable duration.
			}
			else if (itemId == R.id.menu_add_gag) {
				owner.onGagUser(contact.getRawName(), 0L);  // Will prompt with a configurable duration.
			}
			else if (itemId == R.id.menu_rem_gag) {
				owner.onUngagUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_kick_user) {
				owner.setChannelAdmin(contact.getRawName());
			}
			else if (itemId == R.id.menu_add_trust) {
				owner.onTrustUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_rem_trust) {
				owner.onUntrustUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_add_moder) {
				owner.onModerateUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_rem_moder) {
				owner.onDemoderateUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_add_admin) {
				owner.onAdminUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_rem_admin) {
				owner.onDeadminUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_report_user) {
				owner.onReportChannelUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_mute_user) {
				owner.onMuteUser(contact.getRawName());
			}
			else if (itemId == R.id.menu_unmute_user) {
				owner.onUnmuteUser(contact.getRawName());
			}
		}
	}

	/**
	 * Every item is enabled.
	 */
	@Override
	public boolean isItemEnabled(int itemId) {
		return true;
	}

	/**
	 * Refresh the menu on events.
	 */
	@Override
	public void onEvent(Event e) {
		int event = e.getType();
		// Types 0, 1 and 2 refresh owner's view and then the items; other types go through the
		// checks below, and unlisted ones do nothing.
		if ((event != 0) && (event != 1) && (event != 2)) {
			if (event == 7) {
				// Type 7 is cast to ContactList and refreshes only when it contains the shown
				// contact; type 50 is cast to NameEvent and needs a type-1 contact matching its
				// name.
				if ((owner.contact != null) && ((ContactList)e).contains(owner.contact)) {
					refreshItems();
				}
			}
			else if (event == 50) {
				if ((owner.contact != null) && (owner.contact.getType() == 1)) {
					String channel = ((NameEvent)e).getName();
					if (owner.contact.matchesName(channel)) {
						refreshItems();
					}
				}
			}
			else if (event == 22) {
				// Type 22 also refreshes owner's details after rebuilding the items.
				refreshItems();
				owner.refreshDetails();
			}
			else if ((event == 21) || (event == 23) || (event == 24) || (event == 54) || (event == 100)) {
				refreshItems();
			}
		}
		else {
			owner.refreshView();
			refreshItems();
		}
	}
}
