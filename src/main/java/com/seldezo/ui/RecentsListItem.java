/*
 * Models and binds one row of the recent-conversations list on top of ContactListItemView. bind
 * stores a chat item and sets the contact to that item's record, or to an ad-hoc conversation when
 * there is no item. refresh works out the shown fields from them: name, status, badge count, item
 * type, location or history text, timestamp and relative time text. reset clears these fields so
 * the object can be reused. The bind overrides set up the row's buttons and icons from those
 * fields: image previews open the gallery, the profile, location and history buttons open their
 * screens, and the status icon shows direction and delivery state. A weakly held
 * ContactEventListener is told when the row becomes visible while its contact has queued items.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.chatitems.ChatItem;
import app.contacts.AdhocConversation;
import app.contacts.Channel;
import app.contacts.ContactItem;
import app.history.MessageHistory;
import app.links.LinkFinder;

import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.TimeUtils;
import com.seldezo.ui.history.HistoryTextProducerHolder;
import com.seldezo.ui.viewevents.ViewVisibilityListener;

import java.lang.ref.WeakReference;

class RecentsListItem extends ContactListItemView implements ViewVisibilityListener {

	private ChatItem item;
	private WeakReference<ContactEventListener> listenerRef;
	/**
	 * Copy of the item's type taken in refresh; the numeric codes choose which texts, buttons and
	 * icons the row gets.
	 */
	private int itemType;
	/**
	 * Holds text only for types 4096 and 8.
	 */
	private String historyText;
	/**
	 * Holds text only for types 2 and 512.
	 */
	private String locationText;
	/**
	 * The item's time, or the contact's own time when there is no item.
	 */
	private long timestamp;
	private String timeText;
	/**
	 * Mirrors item.hasEmergencyId(); for type 512 it turns the location text into alert text.
	 */
	private boolean hidden;

	public RecentsListItem(){}
	
	public ChatItem getItem() {
		return item;
	}

	public boolean isSameContact(RecentsListItem item) {
		// False when either row lacks a contact; otherwise the contacts' identities decide.
		return (item != null && contact != null && contact.sameIdentity(item.contact));
	}

	// *** VIEW ***

	@Override
	protected void bindView(View view) {
		bindContentView(view);
	}

	@Override
	protected void bindImage(View searchView, HistoryImageView imageView) {
		ClientSession client = ServiceLocator.getNetwork();
		// Every condition must hold for the preview path; otherwise the base class binds the
		// image.
		if ((client != null) && (searchView != null) && (imageView != null) && ServiceLocator.getConfig().getImagePreviewsEnabled().getValue() && (item != null) && !actionsDisabled) {
			if ((item.getItemType() == 8) && (item != null)) {
				// Items with status 5 get a plain cancel icon and a view that cannot be clicked,
				// instead of a preview.
				if (item.getStatus() != 5) {
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Loads from the store only when this hid is not already on screen, so
					// rebinding does not fetch the image again.
					if (!imageView.isImageShown(item.getHid(), false)) {
						imageView.updateImageKey(item.getHid(), false);
						client.getConnectionHolder().addEntryFromStore(item, imageView, client.getMessageHistory(), false);
					}
					// The item travels in the tag, so the click handler reads it from the view and
					// not from this row, which may have been rebound since.
					searchView.setTag(item);
					searchView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ChatItem item = (ChatItem)view.getTag();
							if (item == null) {
								return;
							}
							Activity activity = ListUtils.getActivity(view);
							if (activity == null) {
								return;
							}
							App.openGallery(activity, item, item.getRecord());
						}
					});
					searchView.setClickable(true);
					searchView.setContentDescription(ServiceLocator.getDeviceInfo().formatName("menu_open_image"));
				} else {
					imageView.clearImage();
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					ImageLoaderFacade.applyViewText(imageView, "ic_cancel");
					searchView.setTag(null);
					searchView.setOnClickListener(null);
					searchView.setClickable(false);
					searchView.setContentDescription("");
				}
				// Reached only on the preview path; the early return skips the base binding.
				searchView.setFocusable(false);
				searchView.setVisibility(View.VISIBLE);
				return;
			}
		}
		super.bindImage(searchView, imageView);
	}

	@Override
	protected void bindProfileButton(View view) {
		if (view == null) {
			return;
		}
		String description = "";
		boolean clickable = false;
		ContactItem contact = null;
		View.OnClickListener listener = null;
		if ((this.contact != null) && !actionsDisabled) {
			int type = this.contact.getType();
			// Profile opening needs a contact of type 0 or 1 with a raw name, a client that does
			// not allow offline use, and any screen except blocked contacts.
			if (((type == 0) || (type == 1)) &&
				!Strings.isEmpty(this.contact.getRawName()) &&
				!SeldezoBase.getInstance().getClient().isOfflineAllowed() &&
				(screen != ScreenKind.USER_BLOCKED_CONTACTS)) {
				listener = (View v) -> {
					Activity activity = ListUtils.getActivity(v);
					if (activity == null) {
						return;
					}
					App.showContactProfile(activity, (ContactItem)v.getTag());
				};
				clickable = true;
				contact = this.contact;
				description = ServiceLocator.getDeviceInfo().formatName("details_profile");
			}
		}
		// All five properties are set every time, so a recycled view never keeps an earlier
		// listener, tag or description.
		view.setOnClickListener(listener);
		view.setTag(contact);
		view.setFocusable(false);
		view.setClickable(clickable);
		view.setContentDescription(description);
	}

	@Override
	protected void bindLocationButton(ImageButtonEx imageButtonEx) {
		// Only type 512 rows with a named contact get the location button; everything else goes to
		// the base class.
		if ((itemType == 512) && (contact != null) && !actionsDisabled && !Strings.isEmpty(contact.getRawName())) {
			imageButtonEx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ChatItem item = (ChatItem)view.getTag();
					if (item == null) {
						return;
					}
					Activity activity = ListUtils.getActivity(view);
					if (activity == null) {
						return;
					}
					App.openLocation(activity, item, item.getRecord());
				}
			});
			imageButtonEx.setFocusable(false);
			imageButtonEx.setClickable(true);
			// The click handler reads this tag, so the item it opens is the one bound when the
			// button was set up.
			imageButtonEx.setTag(item);
			ImageLoaderFacade.applyViewText(imageButtonEx, "ic_user_list_location");
			imageButtonEx.setVisibility(View.VISIBLE);
			imageButtonEx.setContentDescription(ServiceLocator.getDeviceInfo().formatName("details_location"));
		} else {
			super.bindLocationButton(imageButtonEx);
		}
	}
	
	@Override
	protected boolean isSelectable() {
		return true;
	}
	
	@Override
	protected void bindStatusIcon(ImageView statusImageView, boolean largeSize) {
		// Starts from the default direction arrow and the secondary style; the branches below may
		// replace it with a delivery-state icon, shown red for errors.
		String icon = null;
		IconStyle textStyle = IconStyle.DEFAULT_SECONDARY;
		String myName = SeldezoBase.getInstance().getClient().getUsername();
		boolean incoming = true;
		if (item != null) {
			incoming = item.isIncoming();
			int itemType = item.getItemType();
			boolean visible = item.isVisible();
			int itemStatus = item.getStatus();
			// True for outgoing items in a type 0 contact that has the current user's own name; in
			// that case no uploading or sent icon is shown.
			boolean sameAuthor = (!incoming && (contact != null) && (contact.getType() == 0) && contact.sameNameAs(myName));
			// Outgoing items addressed to the current user get the default icon
			if (incoming || (item.getType() != 0) || !ContactItem.equalsIgnoreCase(item.getName(), myName)) {
				if (itemType == 8) {
					if (itemStatus != 5) {
						int transferStatus = item.getTransferStatus();
						// Type 8 example: an outgoing item with status 0, under the retry limit
						// and transfer status 1 ends in ic_message_uploaded. Status 1 or an
						// exhausted retry limit gives the red error, except for incoming items
						// whose transfer status is 1.
						if ((itemStatus == 1) || (item.getRecipientTotal() >= MessageHistory.maxTriesFor(itemType))) {
							if (!incoming || (transferStatus != 1)) {
								icon = "ic_error";
								textStyle = IconStyle.RED;
							}
						} else if (!incoming) {
							if (transferStatus != 1) {
								icon = "ic_message_uploading";
							} else if (itemStatus == 2) {
								icon = "ic_message_sent";
							} else if ((itemStatus != 3) && (itemStatus != 4)) {
								icon = "ic_message_uploaded";
							}
						} else if (transferStatus != 1) {
							icon = "ic_message_downloading";
						}
					}
				} else if ((itemType == 2) || (itemType == 512) || (itemType == 4096)) {
					if (visible && (itemStatus != 5)) {
						// Types 2, 512 and 4096: below the retry limit and not status 1, outgoing
						// items by another author show uploading for status 0 and sent for status
						// 2. Failed outgoing items show the error, and failed incoming items keep
						// the default arrow.
						if ((itemStatus != 1) && (item.getRecipientTotal() < MessageHistory.maxTriesFor(itemType))) {
							if (!incoming && !sameAuthor) {
								if (itemStatus == 0) {
									icon = "ic_message_uploading";
								} else if (itemStatus == 2) {
									icon = "ic_message_sent";
								}
							}
						} else if (!incoming) {
							icon = "ic_error";
							textStyle = IconStyle.RED;
						}
					}
				} else if (itemType == 1) {
					// Type 1: outgoing visible items show an error on failure, otherwise uploading
					// for status 6 and sent for status 2. Incoming items show downloading only for
					// status 6.
					if (!incoming) {
						if (visible) {
							if ((itemStatus == 1) || (item.getRecipientTotal() >= MessageHistory.maxTriesFor(itemType))) {
								icon = "ic_error";
								textStyle = IconStyle.RED;
							} else if (!sameAuthor) {
								if (itemStatus == 6) {
									icon = "ic_message_uploading";
								} else if (itemStatus == 2) {
									icon = "ic_message_sent";
								}
							}
						}
					} else if (itemStatus == 6) {
						icon = "ic_message_downloading";
					}
				}
			}
		} else if (contact instanceof AdhocConversation) {
			// Without an item, an ad-hoc conversation counts as incoming unless the current user
			// sent the invitation.
			incoming = !ContactItem.equalsIgnoreCase(((AdhocConversation)contact).getInvitedBy(), myName);
		}

		// Covers every path that set no icon, including all item types not handled above.
		if (icon == null) {
			icon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
		}

		statusImageView.setVisibility(View.VISIBLE);
		ImageLoaderFacade.applyViewTextStyled(statusImageView, icon, textStyle, ContactIconBinder.getListTextSize());
	}

	@Override
	protected void bindPlaceholder(View viewById) {
		// Do nothing.
	}

	// *** MODEL ***

	@Override
	public void reset() {
		// Clears this class's fields after the base ones, so a reused row starts empty and drops
		// its listener.
		super.reset();
		this.item = null;
		this.listenerRef = null;
		this.itemType = 0;
		this.locationText = null;
		this.historyText = null;
		this.timestamp = 0;
		this.timeText = null;
		this.hidden = false;
	}

	@Override
	public void refresh() {
		if (item != null) {
			// The contact is taken from the item's record again on every refresh.
			contact = item.getRecord();
		}
		subtitle = null;
		// With no contact every shown field is cleared and nothing else is worked out.
		if (contact == null) {
			rawName = null;
			displayName = null;
			status = 0;
			count = 0;
			locationText = null;
			historyText = null;
			itemType = 0;
			timestamp = 0;
			timeText = null;
			hidden = false;
			return;
		}
		rawName = contact.getRawName();
		status = contact.getEffectiveStatus();
		count = getBadgeCount();
		if (item != null) {
			itemType = item.getItemType();
			// Location text is kept for types 2 and 512, history text for 4096 and 8; an item of
			// any other type keeps neither.
			locationText = ((itemType != 2) && (itemType != 512)) ? null : item.getText();
			historyText = ((itemType == 4096) || (itemType == 8)) ? item.getText() : null;
			timestamp = item.getTimeMillis();
			hidden = item.hasEmergencyId();
			// The item's own full name is used only when the contact's notifications are off and
			// the name is non-empty; otherwise the contact's name is used.
			displayName = (contact.isNotifyEnabled() || Strings.isEmpty(item.getFullName())) ? ContactIconBinder.getContactName(contact) : item.getFullName();
		} else {
			itemType = 0;
			locationText = null;
			historyText = null;
			timestamp = contact.getTimeMillis();
			hidden = false;
			displayName = ContactIconBinder.getContactName(contact);
		}
		// Relative time is measured from the device time base, not from the raw clock.
		timeText = ListUtils.formatRelativeTime(timestamp, TimeUtils.getDeviceTimeBase());
	}

	@Override
	protected void bindHistoryButton(ImageButton imageButton) {
		// The history button shows only when nothing is pending; with a badge count it is hidden
		// and cleared.
		if ((contact != null) && !actionsDisabled && !Strings.isEmpty(contact.getRawName()) && (count == 0)) {
			imageButton.setOnClickListener((v) -> {
				ContactItem c = (ContactItem)v.getTag();
				if (c == null) {
					return;
				}
				App app = App.getInstance();
				if (app == null) {
					return;
				}
				app.openContact(c, null, null, MessageListMode.HISTORY);
			});
			imageButton.setTag(contact);
			imageButton.setFocusable(false);
			imageButton.setClickable(true);
			ImageLoaderFacade.applyViewText(imageButton, "ic_user_list_history");
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setContentDescription(ServiceLocator.getDeviceInfo().formatName("details_history"));
		} else {
			imageButton.setOnClickListener(null);
			imageButton.setTag(null);
			imageButton.setFocusable(false);
			imageButton.setClickable(false);
			imageButton.setVisibility(View.GONE);
			imageButton.setContentDescription("");
		}
	}

	@Override
	protected CharSequence getHistoryText() {
		if ((itemType == 4096) || (itemType == 8)) {
			// Empty history text goes through Strings.nullIfEmpty instead of being formatted.
			if (Strings.isEmpty(historyText)) {
				return Strings.nullIfEmpty(historyText);
			}
			if (contact != null) {
				// The history text producer gets the first try, and a null result falls back to
				// linkifying the raw text.
				CharSequence prettyPrintName = HistoryTextProducerHolder.DEFAULT.produce(contact.getRawName(), contact.isGroupLike(), historyText, ServiceLocator.getDeviceInfo());
				if (prettyPrintName != null) {
					return prettyPrintName;
				}
			}
			return ContactViews.linkify(historyText, LinkFinder.find(historyText, 7));
		}
		return null;
	}

	@Override
	public CharSequence getLocationText() {
		// Only type 512 rows that are not hidden show location text, and empty text becomes the
		// localized default.
		return ((itemType != 512) || hidden) ? null : Strings.isEmpty(locationText) ? ServiceLocator.getDeviceInfo().formatName("send_location_default") : locationText;
	}

	@Override
	protected int getBadgeCount() {
		// Reads as (no contact) or (disconnected channel) gives 0; any other contact gives its
		// pending count.
		return (contact == null) || (contact instanceof Channel) && !((Channel)contact).isConnected() ? 0 : contact.getPendingCount();
	}

	@Override
	public CharSequence getTimeText() {
		return timeText;
	}

	@Override
	protected CharSequence getAlertText() {
		// Alert text applies to type 2, and to type 512 only when hidden. A hidden 512 row
		// therefore shows its location as an alert instead of as location text.
		if ((itemType != 2) && ((itemType != 512) || !hidden)) {
			return null;
		}
		return Strings.isEmpty(locationText) ? ServiceLocator.getDeviceInfo().formatName("default_call_alert_text") : ContactViews.linkify(locationText, LinkFinder.find(locationText, 7));
	}

	@Override
	protected CharSequence getDetailText() {
		if (item == null) {
			return null;
		}
		// Only emergency (8192) and shift-end (32768) items get detail text; all other types
		// return null.
		switch (itemType) {
			case 8192:
				return ContactIconBinder.buildEmergencyMessage(ContactIconBinder.getSenderName(item.getAuthor()), item.isEmergencyStart(), item.isIncoming(), item.getEmergencyEnd());
			case 32768:
				return ContactIconBinder.buildShiftEndMessage(item.getFullName());
		}
		return null;
	}

	/**
	 * Binds the contact of the item, or the conversation when there is no item.
	 */
	public void bind(ChatItem item, AdhocConversation adhocConversation, boolean twoLines) {
		// Without an item, the ad-hoc conversation becomes the row's contact.
		this.item = item;
		if (item != null) {
			super.setContact(item.getRecord(), ScreenKind.CONTACT_LIST, true, twoLines);
		} else {
			super.setContact(adhocConversation, ScreenKind.CONTACT_LIST, true, twoLines);
		}
	}

	@Override
	public int getCount() {
		RowType type = RowType.CHANNEL_SEARCH;
		return 2;
	}

	@Override
	protected void bindVisibilityEvents(View view) {
		// Visibility events are registered only while the contact has queued items; passing null
		// removes any earlier registration from a recycled view.
		if (!(view instanceof LinearLayoutEx)) {
			return;
		}
		((LinearLayoutEx)view).setVisibilityEvents(((contact == null) || (contact.getQueuedCount() <= 0)) ? null : this);
	}

	// *** EVENTS ***

	public void setListener(ContactEventListener listener) {
		// Passing null clears the listener.
		listenerRef = (listener == null) ? null : new WeakReference<>(listener);
	}


	@Override
	public void onVisibilityChanged(View view) {
		// If the listener has been garbage-collected the event is dropped; the item passed on is
		// null for ad-hoc conversation rows.
		ContactEventListener listener = listenerRef == null ? null : listenerRef.get();
		if (listener != null) {
			listener.onEvent(item);
		}
	}
}
