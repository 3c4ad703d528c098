/*
 * Builds one row of the address-book list: either a section header that shows only a title, or a
 * contact row with a name, an optional info line, an avatar and an add/invite button. The contact
 * constructor works out the name, info text and icon name once, and getView binds them onto a
 * recycled or newly inflated layout. Avatars come from the picture cache: getView asks for the
 * image with a fresh token and shows initials until it arrives. The cache reports back through
 * onPictureLoaded or onPictureMissing, which post a pooled task instead of touching views
 * directly. onItemAction swaps a delivered icon into a view only if that view still shows this
 * contact. Invite clicks go to a weakly held listener set through setListener.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.roster.sort.ContactGroup;
import app.collections.FlagHolder;
import app.collections.StringUtils;
import app.contacts.ContactItem;
import app.contacts.User;
import app.picture.cache.RefCounted;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.platform.addressbook.PictureCache;
import com.seldezo.platform.addressbook.PictureCallback;

import java.lang.ref.WeakReference;

import net.beltator.R;

class AddressBookContactItem extends ContactIconBinder implements ListRow, PictureCallback  {

	/**
	 * Null on section rows, because the one-argument constructor never sets it.
	 */
	private ContactGroup contact;
	private PictureCache iconLoader;
	private String name;
	/**
	 * Set only when the group has a non-empty primary entry, with notifications turned off;
	 * getContact hands it to the base binder.
	 */
	private ContactItem avatar;
	/**
	 * Non-null only for groups with a primary entry; it shows the extra info image and keeps the
	 * info line visible even when the info text is empty.
	 */
	private String iconName;
	private String info;
	/**
	 * Held weakly so this row does not keep the listener alive; while it is null, getView hides
	 * the invite button.
	 */
	private WeakReference<ImageCallback> listenerRef;
	private boolean isSection;
	/**
	 * Starts from contact.isHidden() and is read again on every getView, so later changes to the
	 * flag show up.
	 */
	private boolean requestSent;


	AddressBookContactItem(ContactGroup group, PictureCache iconLoader) {
		this.contact = group;
		this.iconLoader = iconLoader;

		// Read once here; a non-empty entry decides both whether an avatar user exists and what
		// the info line shows.
		String entry = group.getPrimaryEntry();
		if (!Strings.isEmpty(entry)) {
			avatar = new User(entry);
			avatar.setNotifyEnabled(false);
		}

		String alias = contact.getFirstAlias();
		String number = contact.getNumber();
		name = contact.getTitle();
		requestSent = contact.isHidden();

		// Checks with an empty body whether an SMS intent for this number can be handled; the
		// phone number is offered only if it can.
		boolean canAddSMS = ContactViews.isSmsIntentResolvable(contact.getNumber(), "");

		if (!Strings.isEmpty(entry)) {
			iconName = "icon";
			info = entry;
		} else {
			// Without a primary entry, the phone number is shown if SMS is possible and the number
			// is non-empty, otherwise the first alias. For example, with no SMS handler the alias
			// is shown even when a number exists.
			info = (canAddSMS && !Strings.isEmpty(number)) ? number : alias;
			// Clears the info line when it equals the title, so the same text is not shown twice.
			if (0 == StringUtils.compareNullSafe(name, info)) {
				info = null;
			}
		}

	}

	/**
	 * Header row: only the title is set, and contact, avatar and info all stay null.
	 */
	AddressBookContactItem(String name) {
		this.isSection = true;
		this.name = name;
	}

	@Override
	public int getCount() {
		// Headers report zero and contact rows report one.
		return !isSection ? 1 : 0;
	}

	@Override
	public boolean isEnabled() {
		return !isSection;
	}

	public ContactGroup getContactGroup() {
		return contact;
	}

	public String getName() {
		return name;
	}

	@Override
	protected ContactItem getContact() {
		return avatar;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(View convertView, ViewGroup parent) {
        // Drops the tile and pending tokens kept from this item's previous bind before the avatar
        // code below takes new ones.
        releaseTileTokens();
        releasePendingToken();
		Context context = parent.getContext();
		ClientSession client = SeldezoBase.getInstance().getClient();
		boolean landscape = SeldezoBase.isLandscapeState();
		View view = convertView;
		// A recycled view is used as it is; only when none is passed is the layout chosen by row
		// kind and screen orientation.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (isSection) {
				view = inflater.inflate(R.layout.section, null);
			} else {
				int layoutResId = landscape ? R.layout.address_book_landscape : R.layout.address_book_portrait;
				view = inflater.inflate(layoutResId, null);
			}
		}

		// The section layout's root is itself the TextView, so the title is set on it directly.
		if (isSection) {
			((TextView)view).setText(name);
			return view;
		}

		boolean bindAvatar = client.areAvatarsEnabled();
		ProfileImageView profileImageView = findProfileImageView(view);
		// Clears any tag left on a recycled view from an earlier bind.
		view.setTag(null);
		TextView nameText = (TextView)view.findViewById(R.id.name_text);
		View infoParent = view.findViewById(R.id.info_parent);
		TextView descriptionText = (TextView)infoParent.findViewById(R.id.info_text);
		ImageView bonusView = (ImageView)view.findViewById(R.id.bonus);
		ImageView infoExtra = (ImageView)view.findViewById(R.id.info_extra);
		ImageView statusImageView = (ImageView)view.findViewById(R.id.info_icon);
		View rightView = view.findViewById(R.id.invite_btn_parent);

		applyViewTextStyle(view, R.id.name_text, true);
		applyViewTextStyle(view, R.id.info_text, true);
		nameText.setText(name);
		descriptionText.setText(info);
		rightView.setVisibility(View.VISIBLE);
		// The info line stays visible when there is text or an icon to show, and collapses
		// otherwise.
		infoParent.setVisibility((!Strings.isEmpty(info) || (iconName != null)) ? View.VISIBLE : View.GONE);
		if (infoExtra != null) {
			if (iconName != null) {
				Drawable drawable = ImageLoaderFacade.loadDrawableWithFlags(iconName, null, ListUtils.getDimensionPixelSize(R.dimen.list_item_text));
				infoExtra.setImageDrawable(drawable);
			} else {
				infoExtra.setImageDrawable(null);
			}
			infoExtra.setVisibility((iconName != null) ? View.VISIBLE : View.GONE);
		}
		if (bonusView != null) {
			bonusView.setVisibility(View.GONE);
		}
		if (statusImageView != null) {
			statusImageView.setVisibility(View.GONE);
		}
		// Resets the avatar view fully, since a recycled view may still carry another row's tiles,
		// status or foreground.
		profileImageView.setVisibility(bindAvatar ? View.VISIBLE : View.GONE);
		profileImageView.clearTiles();
		profileImageView.setStatusDrawable(null, 0.0F);
		profileImageView.setForegroundDrawable(null);
		profileImageView.setCircular(bindAvatar);
		if (bindAvatar) {
			boolean streamerMode = ((Boolean) ServiceLocator.config.initialsAvatarOption().getValue()).booleanValue();
			if (contact != null) {
				// One new token per bind goes to the cache so its later callback can be matched to
				// this bind; loading reports whether the cache started fetching.
				tileTokens = new FlagHolder[1];
				tileTokens[0] = new FlagHolder(false);
				FlagHolder loading = new FlagHolder();
				RefCounted icon = iconLoader.request(contact, this, view, tileTokens[0], loading);
				// Cache hit: the icon is shown at once and the tokens are dropped, because no
				// callback has to be waited for.
				if (icon != null) {
					profileImageView.setOnlyTileIcon(icon, contact.getSerialKey());
					tileTokens = null;
				} else {
					// Cache miss: an initials image stands in. If the cache is not loading and an
					// avatar user exists, the profile binder is tried as well.
					icon = AvatarBuilder.createInitialsImage(name, 0, streamerMode);
					profileImageView.setOnlyTileIcon(icon, contact.getSerialKey());
					if (!loading.getValue() && (avatar != null)) {
						bindProfileIconWithFilter(view, profileImageView, true, false, client, ScreenKind.CONTACT_LIST, streamerMode);
					}
				}
				// Gives up this method's reference to the icon once the view has it.
				icon.release();
			} else {
				bindProfileIconWithFilter(view, profileImageView, true, false, client, ScreenKind.CONTACT_LIST, streamerMode);
			}
		}

		MessageFormatter ti = ServiceLocator.getDeviceInfo();
		Button inviteButton = (Button)view.findViewById(R.id.invite_btn);
		TextView requestSentText = (TextView)view.findViewById(R.id.request_sent_text);
		ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
		if (contact != null) {
			requestSentText.setText(ti.formatName(contact.hasEntries() ? "add_contact_request_sent" : "add_contact_invite_sent"));
		}
		if (contact != null) {
			requestSent = contact.isHidden();
		}
		requestSentText.setVisibility(requestSent ? View.VISIBLE : View.GONE);
		// A pinned contact has an add or invite already under way, set by the click handler below,
		// so it shows the spinner instead of the button.
		progressBar.setVisibility((contact != null) && contact.isPinned() ? View.VISIBLE : View.GONE);
		// The button needs a contact, a listener, no sent request and no add in progress; in every
		// other case it is hidden.
		if ((contact != null) && (listenerRef != null) && !requestSent && !contact.isPinned()) {
			inviteButton.setVisibility(View.VISIBLE);
			inviteButton.setText(ti.formatName(contact.hasEntries() ? "button_add" : "invite_friends_invite"));
			inviteButton.setOnClickListener((View v) -> {
				// The listener may have been cleared or garbage-collected since the bind; in that
				// case the click does nothing.
				if (listenerRef == null) {
					return;
				}
				ImageCallback listener = listenerRef.get();
				if (listener == null) {
					return;
				}
				// Shows progress straight away and pins the contact, so the next bind also shows
				// the spinner instead of the button.
				progressBar.setVisibility(View.VISIBLE);
				inviteButton.setVisibility(View.GONE);
				contact.setPinned(true);
				listener.onResult(contact);
			});
		} else {
			inviteButton.setVisibility(View.GONE);
		}

		return view;
	}

	// PictureCallback
	@Override
	public void onPictureLoaded(Object token, ContactGroup contact, RefCounted icon) {
		// Wraps the result in a pooled task and posts it with zero delay rather than updating
		// views from inside the callback.
		ImageLoadTask t = ItemPool.acquire();
		t.init(contact, this, token, icon);
		SeldezoBase.getInstance().postRunnable(t, 0);
	}

	@Override
	public void onPictureMissing(Object token, ContactGroup contact) {
		ImageLoadTask t = ItemPool.acquire();
		// Same path as a loaded picture, but with a null icon to mark that none exists.
		t.init(contact, this, token, null);
		SeldezoBase.getInstance().postRunnable(t, 0);
	}

	@Override
	public void onItemAction(ContactGroup c, View view, RefCounted icon) {
		// Identity check: results meant for another group are ignored.
		if (c != contact) {
			return;
		}
		ProfileImageView profileImage = findProfileImageView(view);
		// Replaces the tile only while the view's tile still carries this contact's serial key,
		// because a recycled view may now show another row.
		if ((profileImage != null) && profileImage.hasTileWithTag(c.getSerialKey(), 0)) {
			if (icon != null) {
            	releaseTileTokens();
				profileImage.setOnlyTileIcon(icon, contact.getSerialKey());
			} else if (avatar != null) {
				bindProfileIconWithFilter(view, profileImage, true, false, SeldezoBase.getInstance().getClient(), ScreenKind.CONTACT_LIST, ((Boolean) ServiceLocator.config.initialsAvatarOption().getValue()).booleanValue());
			}
		}
	}

	public void setListener(ImageCallback listener) {
	    // Must be called before getView for the invite button to appear.
	    listenerRef = new WeakReference<ImageCallback>(listener);
	}

	@Override
	protected ProfileImageView findProfileImageView(View view) {
		return (ProfileImageView)view.findViewById(R.id.thumbnail);
	}
}
