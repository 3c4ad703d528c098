/*
 * Renders one recents row, either from a ChatItem or, when there is no message, from a bare
 * conversation contact. setItem stores the message and hands the message's contact, or the given
 * target, to bindContact. refresh derives cached fields from these: item type, alert and message
 * text, timestamp, relative time text, alert flag and display name. The getters and bind methods
 * read those cached fields to choose subtitles, status icons, thumbnails and buttons. reset clears
 * the caches, and a weakly held ContactEventListener receives the message when the row's
 * visibility changes.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;
import com.seldezo.ui.history.HistoryTextProducerHolder;
import com.seldezo.ui.viewevents.ViewVisibilityListener;

import app.contacts.ChannelUser;
import app.contacts.Contact;
import app.contacts.Group;
import app.contacts.AdhocConversation;
import app.chatitems.ChatItem;
import app.links.LinkFinder;
import app.history.MessageHistory;
import app.util.LogTags;

import java.lang.ref.WeakReference;

/**
 * A row in the history list.
 */
class RecentsRow extends ContactListItemView implements ViewVisibilityListener
{
	public RecentsRow()
	{
		super();
	}

	public static final int ROW_KIND = 0;

	@Override
	public void reset()
	{
		super.reset();
		this.message = null;
		this.listener = null;
		this.itemType = 0;
		this.alertText = null;
		this.messageText = null;
		this.timestamp = 0;
		this.timeText = null;
		this.hasAlert = false;
	}

	/**
	 * Message behind the row, or null for a contact-only row; refresh takes the contact from it
	 * when present.
	 */
	private ChatItem message;
	/**
	 * Held weakly, so the row does not keep the listener reachable.
	 */
	private WeakReference<ContactEventListener> listener;
	/**
	 * Item type copied from the message by refresh; 0 means no message, and the codes tested here
	 * are 1, 2, 8, 512, 4096, 8192 and 32768.
	 */
	private int itemType;
	private String alertText;
	private String messageText;
	private long timestamp;
	private String timeText;
	/**
	 * Copy of message.hasEmergencyId(); for type 512 it decides whether the text is shown as alert
	 * text or as location text.
	 */
	private boolean hasAlert;

	public ChatItem getMessage()
	{
		return this.message;
	}

	public boolean isSameContactAs(RecentsRow other)
	{
		// False when this row has no contact; otherwise the decision is this contact's matches
		// against the other row's contact.
		return this.contact != null && this.contact.matches(other.contact);
	}

	@Override
	public int getCount()
	{
		// return recent item type
		return 2;
	}

	public void setListener(ContactEventListener value)
	{
		// Null clears the field instead of wrapping null.
		if (value == null)
			this.listener = null;
		else
			this.listener = new WeakReference<>(value);
	}

	@Override
	public void refresh()
	{
		// A message's contact replaces the one bound earlier; with no message, the bound contact
		// is kept.
		if (this.message != null)
		{
			this.contact = this.message.getContact();
		}
		this.subtitle = null;
		// Without a contact, every cached field is zeroed so that no getter returns stale data
		// from a reused row.
		if (this.contact == null)
		{
			this.rawName = null;
			displayName = null;
			this.status = 0;
			count = 0;
			this.alertText = null;
			this.messageText = null;
			this.itemType = 0;
			this.timestamp = 0;
			this.timeText = null;
			this.hasAlert = false;
			return;
		}
		this.rawName = this.contact.getName();
		this.status = this.contact.getStatus();
		count = computeCount();
		if (this.message != null)
		{
			int type = this.message.getItemType();
			this.itemType = type;
			// Types 2 and 512 keep their text as alert text, and types 4096 and 8 keep it as
			// message text; e.g. a type-512 item with text "At gate" sets alertText and leaves
			// messageText null.
			this.alertText = (((type == 2) || (type == 512)) ? this.message.getText() : null);
			this.messageText = (((this.itemType == 4096) || (this.itemType == 8)) ? this.message.getText() : null);
			this.timestamp = this.message.getTime();
			this.hasAlert = this.message.hasEmergencyId();
		}
		else
		{
			this.itemType = 0;
			this.alertText = null;
			this.messageText = null;
			// With no message, the contact's sort key is used as the timestamp for the relative
			// time.
			this.timestamp = this.contact.getSortKey();
			this.hasAlert = false;
		}
		// The message's full name is used only when there is a message, the contact is not visible
		// and that name is non-empty; otherwise the contact's display name is used.
		if (((this.message == null) || (this.contact.isVisible()) || (TextUtils.isEmpty(this.message.getFullName()))))
		{
			displayName = UiUtils.getDisplayName(this.contact);
		}
		else
		{
			displayName = this.message.getFullName();
		}
		this.timeText = ListUtils.formatRelativeTime(this.timestamp, LogTags.current());
		// For type 1, the author is added: authorFormat receives the author's display name and
		// then the relative time.
		if (this.itemType == 1)
		{
			ChannelUser user = this.message.getAuthor();
			if (user != null)
			{
				String name = user.getDisplayName();
				if (!TextUtils.isEmpty(name))
				{
					this.timeText = String.format(authorFormat, name, this.timeText);
				}
			}
		}
	}

	public void setItem(ChatItem message, AdhocConversation target, boolean includeProfileImage)
	{
		// The screen kind is always CONTACT_LIST here, and the message's contact takes precedence
		// over target whenever a message is given.
		ScreenKind t = ScreenKind.CONTACT_LIST;
		this.message = message;
		if (message != null)
		{
			bindContact(message.getContact(), t, true, includeProfileImage);
		}
		else
		{
			bindContact(target, t, true, includeProfileImage);
		}
	}

	@Override
	protected CharSequence getAlertText()
	{

		// Shown for type 2, and for type 512 only when hasAlert is set. Non-empty text is
		// linkified, while empty text falls back to the default call-alert string.
		if ((this.itemType != 2) && ((this.itemType != 512) || (!this.hasAlert)))
		{
			return null;
		}
		if (TextUtils.isEmpty(this.alertText))
		{
			return AppServices.getStrings().get("default_call_alert_text");
		}
		return ContactViews.linkify(this.alertText, LinkFinder.find(this.alertText, 7));
	}

	@Override
	public CharSequence getTimeText()
	{
		return this.timeText;
	}

	@Override
	protected CharSequence getSubtitle()
	{
		// Only type 8192 (emergency text from the author, start flag, direction and end) and type
		// 32768 (shift-end text from the full name) get a subtitle.
		if (this.message == null)
			return null;

		if (this.itemType == 8192)
		{
			return UiUtils.createEmergencyText(UiUtils.getChannelUserName(this.message.getAuthor()), this.message.isEmergencyStart(), this.message.isIncoming(), this.message.getEmergencyEnd());
		}
		if (this.itemType == 32768)
		{
			return UiUtils.createShiftEndText(this.message.getFullName());
		}
		return null;
	}

	@Override
	public CharSequence getLocationText()
	{
		// This is the complement of getAlertText for type 512: location text appears only when
		// hasAlert is false, so one item never yields both.
		if ((this.itemType != 512) || (this.hasAlert))
		{
			return null;
		}
		if (TextUtils.isEmpty(this.alertText))
		{
			return AppServices.getStrings().get("send_location_default");
		}
		return this.alertText;
	}

	@Override
	protected CharSequence getHistoryText()
	{
		// Applies to types 4096 and 8. Empty text returns the empty string, and a non-null result
		// from the default history text producer takes precedence over linkified plain text.
		if ((this.itemType != 4096) && (this.itemType != 8))
		{
			return null;
		}
		if (TextUtils.isEmpty(this.messageText))
			return TextUtils.emptyIfNull(this.messageText);

		if (this.contact != null)
		{
			String from = this.contact.getName();
			boolean isEditable = this.contact.isEditable();
			String text = HistoryTextProducerHolder.DEFAULT.formatText(from, isEditable, this.messageText, AppServices.getStrings());
			if (text != null)
				return text;
		}

		return ContactViews.linkify(this.messageText, LinkFinder.find(this.messageText, 7));
	}

	@Override
	protected int computeCount()
	{
		// A disconnected group counts as 0, like a missing contact; bindHistoryButton shows its
		// buttons only while the count is 0.
		if ((this.contact == null) || ((this.contact instanceof Group) && (!((Group) this.contact).isConnected())))
		{
			return 0;
		}
		return this.contact.getAggregateStatus().getCode();
	}

	@Override
	protected void bindStatusIcon(ImageView typeView, boolean text1)
	{
		// Starts red with no icon. Each branch either picks a state icon or switches to the
		// secondary colour, and any path that leaves icon null ends with the incoming or outgoing
		// arrow.
		IconColor color = IconColor.RED;

		String icon = null;
		boolean incoming = true;

		IconColor colorOutgoing = IconColor.DEFAULT_SECONDARY;

		String myUsername = ClientLocator.getClient().getUsername();

		if (this.message != null)
		{
			// forward holds isIncoming(); true leads to downloading icons, and false leads to
			// uploading, sent or error icons.
			boolean forward = this.message.isIncoming();
			incoming = forward;

			int type = this.message.getItemType();
			boolean outgoing = this.message.isVisible();
			int status = this.message.getStatus();
			boolean notForward = !forward;
			// An outgoing item whose contact is type 0 and named as the current user keeps the
			// plain outgoing arrow instead of the uploading or sent icons.
			boolean forwardedFromMe = notForward && (this.contact != null) && (this.contact.getType() == 0) && this.contact.isNamed(myUsername);
			// An outgoing item of message type 0 named as the current user skips all icon
			// selection and gets the secondary colour with the plain arrow.
			boolean forwardedFromOther = notForward && (this.message.getType() == 0) && Contact.namesEqual(this.message.getName(), myUsername);
			if (!forwardedFromOther)
			{
				if (type == 8)
				{
					// Status 5 on a type-8 item is drawn plain; the error icon keeps the initial
					// red.
					if (status != 5)
					{
						int pos = this.message.getTransferStatus();
						if ((status != 1) && (this.message.getRecipientTotal() < MessageHistory.maxTriesFor(type)))
						{
							if (forward)
							{
								if (pos != 1) icon = "ic_message_downloading";
								color = colorOutgoing;
							}
							else
							{
								// Example: outgoing, status 2, transfer status 1 and recipients
								// below maxTriesFor(8) gives ic_message_sent in the secondary
								// colour.
								if (pos != 1)
									icon = "ic_message_uploading";
								else if (status == 2)
									icon = "ic_message_sent";
								else if ((status != 3) && (status != 4))
									icon = "ic_message_uploaded";
								color = colorOutgoing;
							}
						}
						else if ((!forward) || (pos != 1))
							icon = "ic_error";
						else color = colorOutgoing;
					}
					else color = colorOutgoing;
				}
				else if ((type == 2) || (type == 512) || (type == 4096))
				{
					// For types 2, 512 and 4096, a non-visible item or status 5 is drawn plain,
					// and status 1 or reaching maxTriesFor marks an outgoing item with the red
					// error icon.
					if (!outgoing || (status == 5))
					{
						color = colorOutgoing;
					}
					else if ((status == 1) || (this.message.getRecipientTotal() >= MessageHistory.maxTriesFor(type)))
					{
						if (!forward)
							icon = "ic_error";
						else color = colorOutgoing;
					}
					else if (forward) color = colorOutgoing;
					else
					{
						if (!forwardedFromMe)
						{
							if (status == 0) icon = "ic_message_uploading";
							else if (status == 2) icon = "ic_message_sent";
						}
						color = colorOutgoing;
					}
				}
				else if (type == 1)
				{
					// Type 1 uses status 6 as in progress: downloading when incoming, uploading
					// when outgoing and visible.
					if (forward)
					{
						if (status == 6)
						{
							icon = "ic_message_downloading";
						}
						color = colorOutgoing;
					}
					else if (outgoing)
					{
						if ((status == 1) || (this.message.getRecipientTotal() >= MessageHistory.maxTriesFor(type)))
							icon = "ic_error";
						else
						{
							if (!forwardedFromMe)
							{
								if (status == 6)
									icon = "ic_message_uploading";
								else if (status == 2) icon = "ic_message_sent";
							}
							color = colorOutgoing;
						}
					}
					else color = colorOutgoing;
				}
				else color = colorOutgoing;
			}
			else
			{
				color = colorOutgoing;
			}
		}
		else
		{
			// With no message, an ad-hoc conversation invited by the current user shows the
			// outgoing arrow; every other contact-only row shows the incoming arrow.
			if ((this.contact instanceof AdhocConversation) && (Contact.namesEqual(((AdhocConversation) this.contact).getInvitedBy(), myUsername)))
			{
				incoming = false;
			}
			color = colorOutgoing;
		}

		if (icon == null)
		{
			icon = incoming ? "ic_message_incoming" : "ic_message_outgoing";
		}
		typeView.setVisibility(View.VISIBLE);
		IconFactory.setColoredIcon(typeView, icon, color, IconStyle.DEFAULT);
	}

	@Override
	protected void bindImage(View container, HistoryImageView thumb)
	{
		ClientSession session = AppServices.getSession();

		// Thumbnails are drawn only for type-8 items with a session, a thumb view, the thumbnail
		// setting on and actions enabled; every other case uses the parent's binding.
		if ((session != null) && (thumb != null) && ((Boolean) AppServices.getSettings().getShowImageThumbnails().getValue()) && (this.message != null) && (!this.actionsDisabled) && (this.message.getItemType() == 8))
		{
			if (this.message.getStatus() != 5)
			{
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The load starts only when the thumb is not already showing this item's hid, so
				// rebinding the same row does not request the image again.
				if (!thumb.isImageShown(this.message.getHid(), false))
				{
					thumb.updateImageKey(this.message.getHid(), false);
					session.getConnectionHolder().addEntryFromStore(this.message, thumb, session.getMessageHistory(), false);
				}
				container.setTag(this.message);
				container.setOnClickListener(ImageClickListener.INSTANCE);
				container.setClickable(true);
				container.setContentDescription(AppServices.getStrings().get("menu_open_image"));
			}
			else
			{
				// For status 5, a cancel icon is shown, and the tag and listener are cleared so a
				// reused container cannot open a stale image.
				thumb.clearImage();
				thumb.setScaleType(ImageView.ScaleType.CENTER);
				IconFactory.setIcon(thumb, "ic_cancel");
				container.setTag(null);
				container.setOnClickListener(null);
				container.setClickable(false);
				container.setContentDescription("");
			}
			container.setFocusable(false);
			// 0 is the value of View.VISIBLE.
			container.setVisibility(0);
		}
		else
		{
			super.bindImage(container, thumb);
		}
	}

	@Override
	protected void bindLocationButton(ImageButtonEx locationButton)
	{
		// A type-512 item with a named contact and actions enabled gets a location button tagged
		// with the message; otherwise the parent binds it.
		if ((this.itemType == 512) && (this.contact != null) && (!this.actionsDisabled) && (!TextUtils.isEmpty(this.contact.getName())))
		{
			locationButton.setOnClickListener(LocationClickListener.INSTANCE);
			locationButton.setFocusable(false);
			locationButton.setClickable(true);
			locationButton.setTag(this.message);
			IconFactory.setIcon(locationButton, "ic_user_list_location");
			locationButton.setVisibility(View.VISIBLE);
			locationButton.setContentDescription(AppServices.getStrings().get("details_location"));
			return;
		}
		super.bindLocationButton(locationButton);
	}

	/**
	 * Read once when the class is initialised, so AppServices strings must be available before the
	 * class is first used.
	 */
	private static final String authorFormat = AppServices.getStrings().get("recents_channel_author_format");

	@Override
	protected void bindExtraView(View alertButton)
	{
		bindStandardExtraView(alertButton);
	}

	@Override
	protected void bindPlaceholder(View placeholder)
	{
	}

	@Override
	protected void bindHistoryButton(ImageButton button)
	{
		if (this.contact == null)
		{
			button.setOnClickListener(null);
			button.setTag(null);
			button.setFocusable(false);
			button.setClickable(false);
			button.setVisibility(View.GONE);
			button.setContentDescription("");
			return;
		}

		// A non-null aggregate-status detail with count 0 takes precedence: it becomes a red
		// record button whose description is that detail looked up as a string key.
		String key = this.contact.getAggregateStatus().getDetail();
		if ((key != null) && (this.count == 0))
		{
			button.setOnClickListener(RecordClickListener.INSTANCE);
			button.setTag(this.contact);
			button.setFocusable(false);
			button.setClickable(true);
			IconFactory.setColoredIcon(button, "ic_record", IconColor.RED, IconStyle.DEFAULT);
			button.setVisibility(View.VISIBLE);
			button.setContentDescription(AppServices.getStrings().get(key));
			return;
		}
		if (!this.actionsDisabled)
		{
			String name = this.contact.getName();
			if ((!TextUtils.isEmpty(name)) && (this.count == 0))
			{
				button.setOnClickListener(HistoryClickListener.INSTANCE);
				button.setTag(this.contact);
				button.setFocusable(false);
				button.setClickable(true);
				IconFactory.setIcon(button, "ic_user_list_history");
				button.setVisibility(View.VISIBLE);
				button.setContentDescription(AppServices.getStrings().get("details_history"));
				return;
			}
		}

		// Remaining cases hide the button and detach it, as in the no-contact branch, so a
		// recycled view keeps no old listener or tag.
		button.setOnClickListener(null);
		button.setTag(null);
		button.setFocusable(false);
		button.setClickable(false);
		button.setVisibility(View.GONE);
		button.setContentDescription("");
	}

	@Override
	public void onVisibilityChanged(View view)
	{
		if (this.listener != null)
		{
			// The message passed on is null for contact-only rows.
			ContactEventListener l = this.listener.get();
			if (l != null)
			{
				l.onEvent(this.message);
			}
		}
	}

	@Override
	protected boolean isSelectable()
	{
		return true;
	}

	@Override
	protected void bindProfileButton(View container)
	{
		if (container == null)
		{
			return;
		}

		boolean clickable = false;

		String contentDescription = "";
		Contact contact = null;
		// Only contact types 0 and 1 with a name, an unlocked client and a screen other than
		// USER_BLOCKED_CONTACTS get a clickable profile container; otherwise its listener and tag
		// are set to null.
		if (!actionsDisabled && (this.contact != null))
		{
			int type = this.contact.getType();
			if ((type == 0) || (type == 1))
			{
				String name = this.contact.getName();
				if ((!TextUtils.isEmpty(name)) && (!ClientLocator.getClient().isLocked()) && (screen != ScreenKind.USER_BLOCKED_CONTACTS))
				{
					contact = this.contact;
					clickable = true;
					contentDescription = AppServices.getStrings().get("details_profile");
				}
			}
		}
		container.setOnClickListener(contact == null ? null : ProfileClickListener.INSTANCE);
		container.setTag(contact);
		container.setFocusable(false);
		container.setClickable(clickable);
		container.setContentDescription(contentDescription);
	}

	@Override
	protected void bindVisibilityEvents(View view)
	{
		if (!(view instanceof LinearLayoutEx))
			return;
		LinearLayoutEx panel = (LinearLayoutEx) view;
		// The row registers itself for visibility events only while its contact has pending items,
		// and it clears the registration otherwise.
		boolean set = (this.contact != null) && (this.contact.getPendingCount() > 0);
		panel.setVisibilityEvents(set ? this : null);
	}
}
